// Server stand-in: bookings, orders, payment charges, coupons and family-doctor packages.
package server;

class OrderRoutes {

	static void register(final StandInServer s) {
	}
}
