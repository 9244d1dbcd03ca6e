package presenter;

import app.mvp.BaseModel;
import app.presenter.ActivityPresenter;

public abstract class BasePresenter{
    public final String tag;
    public final BaseModel model;
    public final ActivityPresenter view;
    public BasePresenter(ActivityPresenter activityPresenter){
        this.tag=this.getClass().getSimpleName();
        this.model=this.createModel();
        this.view=activityPresenter;
    }

    public abstract BaseModel createModel();
}
