package oracle.adf.view.rich.automation.selenium;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.FluentWait;

/**
 * Tracks the dialog windows of one WebDriver: which window each dialog is, which window opened
 * it, and which one the driver is on. The dialog waits select windows through it, and automatic
 * dialog detection switches to a dialog that opened and back to its parent when it closed.
 */
public class DialogManager
{
  /**
   * Returns the manager bound by the last {@link #init(WebDriver, long)}, or null after
   * {@link #destroy()}.
   */
  public static DialogManager getInstance()
  {
    return _instance;
  }

  /**
   * Binds a new manager to the driver; the windows open now are taken as main windows and the
   * driver's current window as the current one.
   */
  public static void init(WebDriver webDriver, long timeout)
  {
    _instance = new DialogManager(webDriver, timeout);
  }

  public static void destroy()
  {
    _instance = null;
  }

  /**
   * Returns the dialog or main window that the driver is on.
   */
  public DialogInfo getCurrentDialog()
  {
    return _current;
  }

  /**
   * Performs the launcher's action from the parent window (the current one when null), waits for
   * the window that it opens and returns it as a dialog of that parent. The driver stays on the
   * parent.
   */
  public DialogInfo launchDialog(DialogLauncher launcher, DialogInfo parent, long timeout)
  {
    // Selecting the parent also waits for its page to load before the action runs.
    if (parent != null)
    {
      selectDialog(parent, timeout);
    }
    // Read after the parent is selected, so the new dialog is linked to the window the action runs
    // in.
    DialogInfo opener = _current;
    // Taken before the action, so the window the action opens is the only handle not in this set.
    final Set<String> handlesBefore = _webDriver.getWindowHandles();
    launcher.launchDialog();
    // Returning null keeps the wait polling. If no new window shows up within the timeout, the
    // wait throws.
    String handle = _createWait(timeout).until(new ExpectedCondition<String>()
    {
      public String apply(WebDriver webDriver)
      {
        for (String handle : webDriver.getWindowHandles())
        {
          if (!handlesBefore.contains(handle))
          {
            return handle;
          }
        }
        return null;
      }
    });
    // If detection already recorded the window during the launcher's wait, the entry recorded then
    // is returned, with its own parent.
    DialogInfo dialog = _register(handle, opener);
    // Automatic detection during the launcher's own server wait may already have moved on.
    if (_current != opener)
    {
      selectDialog(opener, timeout);
    }
    return dialog;
  }

  /**
   * Switches the driver to the dialog's window and waits for its page to load.
   */
  public DialogInfo selectDialog(DialogInfo dialog, long timeout)
  {
    _webDriver.switchTo().window(dialog.getWindowHandle());
    // Looked up again so that a dialog the manager forgot when it closed is recorded once more.
    _current = _register(dialog.getWindowHandle(), dialog.getParent());
    RichWebDrivers.waitForRichPageToLoad(_webDriver, timeout);
    return _current;
  }

  /**
   * Waits for the dialog's window to close, then selects its parent and waits for the server
   * request that the return starts there.
   */
  public void waitForDialogReturn(final DialogInfo dialog, long timeout)
  {
    _createWait(timeout).until(new ExpectedCondition<Boolean>()
    {
      public Boolean apply(WebDriver webDriver)
      {
        return !webDriver.getWindowHandles().contains(dialog.getWindowHandle());
      }
    });
    _dialogs.remove(dialog.getWindowHandle());
    selectDialog(dialog.getParent(), timeout);
    // false: the return is followed only to the parent, without switching to dialogs that open
    // meanwhile.
    RichWebDrivers.waitForServer(_webDriver, timeout, false);
  }

  /**
   * Follows the dialog windows that opened or closed since the last call: when the current
   * dialog closed, the driver goes back to the nearest of its parents still open; a window not
   * known yet is a dialog opened by the current window, and the driver switches to it.
   * 
   * @return the dialog or main window that the driver is on now
   */
  public DialogInfo detectDialogs()
  {
    Set<String> handles = _webDriver.getWindowHandles();
    DialogInfo dialog = _current;
    // Example: current C was opened by B, and B by main M. If C and B closed, this stops at M.
    while ((dialog.getParent() != null) && !handles.contains(dialog.getWindowHandle()))
    {
      dialog = dialog.getParent();
    }
    // Forgets closed windows, so a handle that shows up again counts as a new dialog.
    _dialogs.keySet().retainAll(handles);
    for (String handle : handles)
    {
      if (!_dialogs.containsKey(handle))
      {
        // Each unknown window takes the one found before it as parent. Several new windows at once
        // therefore form a chain in iteration order.
        dialog = _register(handle, dialog);
      }
    }
    // Switches only when needed, since selectDialog also waits for the page to load.
    if (dialog != _current)
    {
      selectDialog(dialog, _timeout);
    }
    return _current;
  }

  private DialogManager(WebDriver webDriver, long timeout)
  {
    _webDriver = webDriver;
    _timeout = timeout;
    for (String handle : webDriver.getWindowHandles())
    {
      // Every window open now is a main window with no parent.
      _register(handle, null);
    }
    // The loop already recorded this handle, so this only picks its entry.
    _current = _register(webDriver.getWindowHandle(), null);
  }

  /**
   * Returns the dialog known for the window, or records a new one with the parent given.
   */
  private DialogInfo _register(String handle, DialogInfo parent)
  {
    DialogInfo dialog = _dialogs.get(handle);
    if (dialog == null)
    {
      dialog = new DialogInfo(handle, parent);
      _dialogs.put(handle, dialog);
    }
    return dialog;
  }

  private FluentWait<WebDriver> _createWait(long timeout)
  {
    // Polls every 100 ms up to the timeout in milliseconds. No exception type is set to be ignored
    // here.
    return new FluentWait<WebDriver>(_webDriver).withTimeout(timeout, TimeUnit.MILLISECONDS)
                                                .pollingEvery(100, TimeUnit.MILLISECONDS);
  }

  private final WebDriver               _webDriver;
  private final long                    _timeout;
  /**
   * Keyed by window handle, in the order the windows were recorded.
   */
  private final Map<String, DialogInfo> _dialogs = new LinkedHashMap<String, DialogInfo>();
  private DialogInfo                    _current;

  /**
   * One manager serves every caller. RichWebDrivers binds it to the first driver it is given, and
   * other drivers go unused until destroy.
   */
  private static DialogManager _instance;
}
