/*
 * Builds a non-cancellable prompt dialog from the wallet_base_update_layout_dialog_base layout and
 * the EbpayPromptDialog style, finding each view by resource name through ResourceUtil. Both
 * buttons start with a DismissClickListener that closes the dialog. The button setters replace the
 * text and listener and fall back to that dismiss listener when given null. Every setter except
 * setContent does nothing when its view was not found in the layout.
 */
package wallet.prompt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pay.util.LogUtil;
import pay.util.ResourceUtil;

public class PromptDialog extends Dialog{

	private static final String TAG = PromptDialog.class.getSimpleName();

	protected Context context;
    private Button positiveButton;
    private Button negativeButton;
    private TextView contentView;
    private TextView titleView;
    private TextView tipsView;
    private TextView rightTitleView;
    private View.OnClickListener buttonListener = new DismissClickListener(this);
    public PromptDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "EbpayPromptDialog"));
        this.context = context;
        // Views are looked up in the constructor, so they exist before any setter is called.
        initViews();
    }

    private void initViews() {

        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId(context, "wallet_base_update_layout_dialog_base"));

        rightTitleView = (TextView) findViewById(ResourceUtil.getViewId(context,
				"dialog_right_title"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId(context,
				"dialog_title"));
        tipsView= (TextView) findViewById(ResourceUtil.getViewId(context, "network_type_tips"));
        contentView = (TextView) findViewById(ResourceUtil.getViewId(context,
				"content_view"));
        positiveButton = (Button) findViewById(ResourceUtil.getViewId(context,
				"positive_btn"));
        negativeButton = (Button) findViewById(ResourceUtil.getViewId(context,
				"negative_btn"));
        // positive_btn and negative_btn must exist in the layout, since they are used here without
        // a null check.
        positiveButton.setOnClickListener(buttonListener);
        negativeButton.setOnClickListener(buttonListener);
        // Neither touching outside nor the back key closes the dialog, so only a button listener
        // can dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * content_view must exist in the layout, because this setter has no null guard.
     */
    public void setContent(String str){
        this.contentView.setText(str);
    }

    public void setTitle(String title) {
        if(titleView == null){
    		return ;
        }
        titleView.setText(title);
    }
    
    public void setNegativeButton(int id,android.view.View.OnClickListener listener) {
    	if(negativeButton == null){
    		return ;
    	}
    	// id is a string resource id, passed to setText(int).
    	negativeButton.setText(id);
    	if(listener == null){
    		listener = buttonListener;
    	}
    	negativeButton.setOnClickListener(listener);
    }

    public void setTips(String tips) {
        if(tipsView == null){
            return ;
        }
        tipsView.setText(tips);
    }
    
    public void setTipsVisibility(int visibility){
        if(tipsView == null){
            return ;
        }
        tipsView.setVisibility(visibility);
    }
    
    public void setPositiveButton(String text,android.view.View.OnClickListener listener) {
    	if(positiveButton == null){
    		return;
    	}
    	
    	// An empty or null text keeps the button's current label.
    	if(!TextUtils.isEmpty(text)){
    	    positiveButton.setText(text);
    	}
    	if(listener == null){
    		listener = buttonListener;
    	}
    	positiveButton.setOnClickListener(listener);
    }
    
    

    public void setRightTitle(String text) {
        if(rightTitleView == null){
            return;
        }
        rightTitleView.setText(text);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logInfo(TAG,"dialog. onCreate. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);

    }
}
