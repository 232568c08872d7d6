/*
 * Holds the mutable URL parts for one test (context root, app root and page name) plus the
 * expected page title, with defaults for the two roots.
 */
package oracle.adf.view.rich.automation.test;

public class TestConfig {
    public TestConfig(String contextRoot,
                      String appRoot,
                      String pageName,
                      String pageTitle){
        // Chaining first lets the field initializers set the root defaults, and the assignments
        // below then overwrite them, so passing null here replaces a default with null.
        this(pageName,pageTitle);
        this._contextRoot = contextRoot;
        this._appRoot = appRoot;
    }
    /**
     * Keeps the default roots "adf-richclient-test" and "faces"; TestBase's no-argument
     * constructor calls this with a null page name and title.
     */
    public TestConfig(String pageName,
                      String pageTitle){
        this._pageName = pageName;
        this._pageTitle = pageTitle;
    }
    
    public String getContextRoot() {
        return this._contextRoot;
    }

    public void setContextRoot(String contextRoot) {
        this._contextRoot = contextRoot;
    }

    public String getAppRoot() {
        return this._appRoot;
    }

    public void setAppRoot(String appRoot) {
        this._appRoot = appRoot;
    }

    public String getPageName() {
        return this._pageName;
    }

    public void setPageName(String pageName) {
        this._pageName = pageName;
    }
    
    public String getPageTitle(){
        return this._pageTitle;
    }
    
    public void setPageTitle(String pageTitle){
        this._pageTitle = pageTitle;
    }
    
    /**
     * These defaults stay unless the four-argument constructor or a setter replaces them.
     */
    private String _contextRoot =  _DEFAULT_CONTEXT_ROOT;
    private String _appRoot = _DEFAULT_APP_ROOT;
    private String _pageName;
    private String _pageTitle;
    
    private static String _DEFAULT_CONTEXT_ROOT = "adf-richclient-test";
    private static String _DEFAULT_APP_ROOT = "faces";
}
