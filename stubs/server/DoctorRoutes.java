// Server stand-in: doctors, questions and chats.
package server;

class DoctorRoutes {

	static void register(final StandInServer s) {
	}
}
