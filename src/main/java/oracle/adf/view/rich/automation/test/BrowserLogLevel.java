package oracle.adf.view.rich.automation.test;

import java.util.logging.Level;

/**
 * Levels of the browser log. toString gives Selenium's level name, and each level maps to the
 * java.util.logging level of the WebDriver log entries it lets through.
 */
public enum BrowserLogLevel
{
  /**
   * Level.ALL is the lowest level, so DEBUG lets every entry through. OFF lets through only
   * entries at OFF itself.
   */
  DEBUG("debug", Level.ALL),
  INFO("info", Level.INFO),
  WARN("warn", Level.WARNING),
  ERROR("error", Level.SEVERE),
  OFF("off", Level.OFF);

  BrowserLogLevel(String seleniumName, Level level)
  {
    _seleniumName = seleniumName;
    _level = level;
  }

  /**
   * Returns the lowest WebDriver log level that this level lets through.
   */
  public Level getLevel()
  {
    return _level;
  }

  @Override
  public String toString()
  {
    return _seleniumName;
  }

  private final String _seleniumName;
  private final Level  _level;
}
