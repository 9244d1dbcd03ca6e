/*
 * Supplies the presenter with a login model: each createModel call builds a new LoginRequest whose
 * MethodInvoker wraps the config created by the ServerConfig held in ReportConfig.config.
 */
package app.login;

import net.jalvovia.BaseHttpManager;
import app.presenter.ActivityPresenter;
import app.crash.ReportConfig;
import net.selladex.MethodInvoker;
import presenter.BasePresenter;
import sdk.core.ServerConfig;

public final class SdkRequestFactory extends BasePresenter {
    @Override
    public final BaseHttpManager createModel() {
        LoginRequest loginRequest = new LoginRequest(1);
        // The cast requires ReportConfig.config.handler to be a ServerConfig, otherwise
        // ClassCastException.
        loginRequest.request = new MethodInvoker(((ServerConfig) ReportConfig.config.handler).createConfig());
        return loginRequest;
    }

    public SdkRequestFactory(ActivityPresenter presenter) {
        super(presenter);
    }
}
