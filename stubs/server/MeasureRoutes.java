// Server stand-in: blood sugar, HbA1c, lipids, blood pressure, height and weight, medical history.
package server;

class MeasureRoutes {

	static void register(final StandInServer s) {
	}
}
