// Server stand-in: clinics and their pages, key departments, free trials and member cards.
package server;

class ClinicRoutes {

	static void register(final StandInServer s) {
	}
}
