// Server stand-in: constitution tests, regimen plans, constitution products and history.
package server;

class ConstitutionRoutes {

	static void register(final StandInServer s) {
	}
}
