/*
 * Broadcasts login failure messages to observers.
 */
package ai.soldavik.fid.presentation.login

import java.util.Observable

class LoginBoard : Observable() {

    fun onFail(msg: String?) {
        // Without setChanged, notifyObservers skips every observer.
        setChanged()
        notifyObservers(msg)
    }

}
