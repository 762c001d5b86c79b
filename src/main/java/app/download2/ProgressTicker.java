/*
 * Refreshes a running task's notification and progress row about once a second, and stops after
 * the task leaves RUNNING.
 */
package app.download2;

public class ProgressTicker extends Thread {

    public final DownloadTask task;

    public ProgressTicker(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        while (task.state == DownloadTask.RUNNING) {
            task.updateNotification(false);
            try { Thread.sleep(1000); } catch (Exception ignore) {}
        }
    }

}
