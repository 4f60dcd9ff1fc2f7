// Server stand-in: messages and push polling.
package server;

class MessageRoutes {

	static void register(final StandInServer s) {
	}
}
