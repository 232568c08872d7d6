package oracle.adf.view.rich.automation.selenium;

/**
 * The test's own action that opens a dialog window, such as a click on a button.
 */
public interface DialogLauncher
{
  /**
   * Performs the action; the window it opens is waited for by the caller.
   */
  void launchDialog();
}
