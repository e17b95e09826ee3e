/*
 * Asks HistoryVoice to schedule its timer for the owner with the argument 3.
 */
package happy;

class StateChangeRunnable implements Runnable {
    final VoicePlayerHandler host;

    StateChangeRunnable(VoicePlayerHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        HistoryVoice_1.scheduleTimer(host.owner, 3);
    }
}
