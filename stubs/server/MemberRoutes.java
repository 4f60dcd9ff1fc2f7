// Server stand-in: health cards, member zones, service packages, prepaid cards, shops, addresses and points.
package server;

class MemberRoutes {

	static void register(final StandInServer s) {
	}
}
