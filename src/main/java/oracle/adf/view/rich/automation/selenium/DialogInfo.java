package oracle.adf.view.rich.automation.selenium;

/**
 * Which browser window a dialog is, and the dialog or main window that opened it.
 */
public class DialogInfo
{
  /**
   * @param windowHandle the WebDriver handle of the dialog window
   * @param parent the window that opened it; null for the main window
   */
  public DialogInfo(String windowHandle, DialogInfo parent)
  {
    _windowHandle = windowHandle;
    _parent = parent;
  }

  public String getWindowHandle()
  {
    return _windowHandle;
  }

  public DialogInfo getParent()
  {
    return _parent;
  }

  private final String     _windowHandle;
  /**
   * Null marks a main window. Detection walks these links up until it reaches a window that is
   * still open, stopping at a main window.
   */
  private final DialogInfo _parent;
}
