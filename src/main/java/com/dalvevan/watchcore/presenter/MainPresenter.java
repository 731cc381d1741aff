/*
 * Main screen presenter that adds message listening and logout.
 */
package com.dalvevan.watchcore.presenter;

public interface MainPresenter extends BasePresenter{

    void addJsonMessageListener();
    void removeTokenAndLogout();

}
