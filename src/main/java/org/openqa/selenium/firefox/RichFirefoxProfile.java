package org.openqa.selenium.firefox;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.openqa.selenium.Beta;
import org.openqa.selenium.WebDriverException;

/**
 * Firefox profile that reads its default preferences from
 * "META-INF/adf-webdriver-firefox-prefs.json" on the context class path.
 */
public class RichFirefoxProfile
      extends FirefoxProfile
{
  
  public RichFirefoxProfile()
  {
    super();
  }

  /**
   * This constructor sits on top of {@link FirefoxProfile#FirefoxProfile} and
   * should be used in the case where the path to the {@code profileDir} is known.
   * 
   * @param profileDir This is the path to the directory of the profile if known.
   */
  public RichFirefoxProfile(File profileDir)
  {
    super(profileDir);
  }
  
  @Beta
  @Override
  public Reader onlyOverrideThisIfYouKnowWhatYouAreDoing()
  {
    try
    {
      // The resource is looked up on the context class loader, so the JSON must be visible to the
      // thread creating the profile.
      URL resource = Thread.currentThread()
                           .getContextClassLoader()
                           .getResource("META-INF/adf-webdriver-firefox-prefs.json");
      
      // getResource returns null when the file is absent, which gives a NullPointerException here
      // rather than a WebDriverException; the caller reads and closes the returned reader.
      return new InputStreamReader(resource.openStream());
    }
    catch (IOException e)
    {
      throw new WebDriverException(e);
    }
  }
  
}
