package ai.soldavik.fid

object FidKeys {
    /**
     * Native methods implemented by the 'native-lib-fid' library,
     * which is packaged with this application.
     */
    external fun getFidToken(): String
    external fun getFidTokenProd(): String

    // Loads the 'native-lib-fid' library when this object is first used.
    init {
        // Runs once, on first access to FidKeys; a missing library throws UnsatisfiedLinkError
        // there.
        System.loadLibrary("native-lib-fid")
    }
}
