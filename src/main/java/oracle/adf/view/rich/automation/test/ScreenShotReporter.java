package oracle.adf.view.rich.automation.test;

import java.io.File;

/**
 * Receives each screen shot that a test takes, for a report of the run. The caller hands it in
 * through {@link TestBase#setScreenShotReporter(ScreenShotReporter)}.
 */
public interface ScreenShotReporter
{
  /**
   * Receives the file of one screen shot the test took.
   */
  void addScreenShotFile(File screenShotFile);
}
