package app.theme;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the calling thread, with no queue and no thread switch.
 */
public class DirectExecutor implements Executor {

  public DirectExecutor(ProxyController controller) {
    // the controller argument is not used
  }

  @Override
  public void execute (Runnable command){
    command.run();
  }

}
