/*
 * Base for presenters. The constructor records the subclass's simple name as the tag, asks the
 * subclass for its model through createModel, and then stores the view.
 */
package presenter;

import net.jalvovia.BaseHttpManager;
import app.presenter.ActivityPresenter;

public abstract class BasePresenter{
    public final String tag;
    public BaseHttpManager model;
    public final ActivityPresenter view;
    public BasePresenter(ActivityPresenter activityPresenter){
        this.tag=this.getClass().getSimpleName();
        // createModel runs inside this constructor, before any subclass fields are initialized and
        // before view is assigned, so it must not depend on either.
        this.model=this.createModel();
        this.view=activityPresenter;
    }

    public abstract BaseHttpManager createModel();
}
