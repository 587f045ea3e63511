/*
 * A panel view that inflates four image buttons for rotating left or right and mirroring
 * vertically or horizontally, and lets the owner attach a click handler to each. Besides the
 * buttons, it stores the panel manager, root panel, structure and name that the panel contract
 * asks for. Showing it makes it the manager's current panel, animates it in and then hides the
 * panel passed in. setPanelManager must be called before showPanel, because showPanel uses the
 * manager without a null check.
 */
package com.zentenia.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalrolix.R;

public class RotateMirrorPanel extends RelativeLayout implements IPanel
{
    ImageButton btnRotateLeft;
    ImageButton btnRotateRight;
    ImageButton btnMirrorVertical;
    ImageButton btnMirrorHorizontal;

    private String panelName;
    private PanelManager manager;
    private IPanel RootPanel;
    private Structure structure;
    private Context context;

    /**
     * Each constructor inflates the layout into this view before calling findViews, so the button
     * fields are resolved before any listener setter can run.
     */
    public RotateMirrorPanel(Context context)
    {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.panel_rotate_flip, this);
        findViews();
    }

    public RotateMirrorPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.panel_rotate_flip, this);
        findViews();
    }

    public RotateMirrorPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.panel_rotate_flip, this);
        findViews();
    }

    /**
     * Looks the buttons up by id in the inflated layout; a field stays null if its id is not
     * found, which is why every setter below checks for null.
     */
    public void findViews()
    {
        btnRotateLeft = (ImageButton) findViewById(R.id.btnRotateLeft);
        btnRotateRight = (ImageButton) findViewById(R.id.btnRotateRight);
        btnMirrorVertical = (ImageButton) findViewById(R.id.BtnMirrorVertical);
        btnMirrorHorizontal = (ImageButton) findViewById(R.id.BtnMirrorHorizontal);
    }

    /**
     * If the button was not found, the listener is silently ignored rather than throwing.
     */
    public void setOnBtnRotateLeftClickListener(OnClickListener listener)
    {
        if (btnRotateLeft != null)
            btnRotateLeft.setOnClickListener(listener);
    }

    public void setOnBtnRotateRightClickListener(OnClickListener listener)
    {
        if (btnRotateRight != null)
            btnRotateRight.setOnClickListener(listener);
    }

    public void setOnBtnMirrorVerticalClickListener(OnClickListener listener)
    {
        if (btnMirrorVertical != null)
            btnMirrorVertical.setOnClickListener(listener);
    }

    public void setOnBtnMirrorHorizontalClickListener(OnClickListener listener)
    {
        if (btnMirrorHorizontal != null)
            btnMirrorHorizontal.setOnClickListener(listener);
    }


    @Override
    public void setPanelManager(PanelManager panelManager)
    {
        manager = panelManager;
    }

    @Override
    public void setRootPanel(IPanel panel)
    {
        RootPanel = panel;
    }

    @Override
    public Structure getStructure()
    {
        return structure;
    }

    @Override
    public void setStructure(Structure s)
    {
        structure = s;
    }

    @Override
    public PanelManager getPanelManager()
    {
        return manager;
    }

    @Override
    public IPanel getRootPanel()
    {
        return RootPanel;
    }

    @Override
    public void setPanelName(String name)
    {
        panelName = name;
    }

    @Override
    public String getPanelName()
    {
        return panelName;
    }

    /**
     * Throws a NullPointerException if no panel manager has been set. The previous panel is hidden
     * only after this one is visible and registered, and passing null skips that step.
     */
    @Override
    public void showPanel(IPanel ppanel)
    {
        bringToFront();
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.showbar);
        getPanelManager().setCurrPanel((IPanel) this);
        this.setVisibility(View.VISIBLE);
        startAnimation(anim);
        if (ppanel != null) ppanel.hidePanel();
    }

    @Override
    public void hidePanel()
    {
        // Only starts the hide animation and sets visibility to GONE; it does not change the
        // manager's current panel.
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.hidebar));
        setVisibility(View.GONE);
    }

    @Override
    public String getPanelType()
    {
        // Constant type identifier, the same for every instance of this panel.
        return "rotate_mirror_panel";
    }
}
