package happy.util;

/** The switch that keeps PushBroadcaster's test-push loop going; it runs while running is true. */
class LoopControl {

	static volatile boolean running = false;
}
