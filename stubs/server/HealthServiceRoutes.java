// Server stand-in: the VIP clinic, private health service, reports, health records and check-ups, tea and paste services.
package server;

class HealthServiceRoutes {

	static void register(final StandInServer s) {
	}
}
