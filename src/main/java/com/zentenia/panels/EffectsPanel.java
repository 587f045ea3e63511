/*
 * Builds a horizontally scrolling row of category buttons for one named panel and switches to the
 * panel of whichever button is tapped. setStructure starts the build, and only when the structure
 * is not null. The build reads panelName, so setPanelName must be called first; with a null name
 * no entry matches and no buttons are added. The manager is needed only when a button is clicked
 * and when showPanel runs. A tap first calls the optional listener and then asks the PanelManager
 * to show the panel named by the button's tag.
 */
package com.zentenia.panels;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.R;
import com.zentenia.category_panel.ItemView;

public class EffectsPanel extends RelativeLayout implements IPanel {

	private Context context;
	private Structure structure;
	private PanelManager manager;

	private IPanel RootPanel;
	private String panelName;

	private LinearLayout linearLayout;
	private LinearLayout root;
	private HorizontalScrollView horizontalScrollView;
	
	private OnCategoryItemListener onCategoryItemListener;

	public EffectsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	
	public EffectsPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	
	public EffectsPanel(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setOnCategoryItemListener(OnCategoryItemListener onCategoryItemListener){
		this.onCategoryItemListener = onCategoryItemListener;
	}

	/**
	 * The standard views must come first because loadStructureViews adds its items into root.
	 */
	private void addViews() {
		loadStandartViews();
		loadStructureViews();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void loadStandartViews() {
		linearLayout = new LinearLayout(context);

		horizontalScrollView = new HorizontalScrollView(context);
		horizontalScrollView.setVerticalScrollBarEnabled(false);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setFadingEdgeLength(0);
		horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
		// setOverScrollMode first appeared in API 9, so on older platforms the call throws
		// NoSuchMethodError, which is caught and ignored.
		try {
			horizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);				
		} catch(NoSuchMethodError e) {
			e.printStackTrace();
		}
		
		linearLayout.addView(horizontalScrollView);

		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		horizontalScrollView.addView(root);

		// The scroll view wraps its content horizontally, fills the height and sits at the bottom
		// of linearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.BOTTOM;
		horizontalScrollView.setLayoutParams(params);

		addView(linearLayout);
	}

	private void loadStructureViews() {
		int panelIndex = 0;

		// Loops run backwards because addItemView inserts each view at index 0; categories [A, B,
		// C] are visited C, B, A and end up in the row as A, B, C.
		for (panelIndex = structure.getPanelsInfo().size() - 1; panelIndex >= 0; --panelIndex) {
			PanelInfo info = (PanelInfo) structure.getPanelsInfo().get(panelIndex);
			if (info.getName().equals(panelName) == true) {
				for (int categoryIndex = info.getCategories().size() - 1; categoryIndex >= 0; --categoryIndex) {
					Category category = (Category) info.getCategories().get(categoryIndex);

					// A category gets a button only if some panel has the same name; the backward
					// search with break uses the last such panel's on and off images.
					for (int panelIndex2 = structure.getPanelsInfo().size() - 1; panelIndex2 >= 0; --panelIndex2) {
						PanelInfo info2 = (PanelInfo) structure.getPanelsInfo().get(panelIndex2);
						if (category.getName().equals(info2.getName()) == true) {
							// add view
							addItemView(category.getName(), info2.getImageOnResourceName(), info2.getImageOffResourceName(), panelIndex);

							break;
						}
					}
				}
			}
		}
	}
	
	private void addItemView(String text,
			String imageOnResourceName, String imageOffResourceName, int id) {
		// getIdentifier returns 0 when no drawable has that name.
		int imageOffResourceId = context.getResources().getIdentifier(imageOffResourceName, "drawable", context.getPackageName());
		int imageOnResourceId = context.getResources().getIdentifier(imageOnResourceName, "drawable", context.getPackageName());

		ItemView view = new ItemView(context, imageOnResourceId, imageOffResourceId);
		view.setId(id);
		view.setTag(text);
		view.setState(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onCategoryItemListener!=null){
					// The tag holds the category name, which equals the target panel's name
					// because of the match in loadStructureViews.
					onCategoryItemListener.onCategoryItemSelected((String) view.getTag());
				}
				getPanelManager().ShowPanel((String) view.getTag(), EffectsPanel.this);
			}
		});

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 15 dp to pixels for the current display; at a density of 2.0 this gives a 30 px
		// margin.
		lparams.leftMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
						.getDisplayMetrics());

		root.addView(view, 0, lparams);
	}

	@Override
	public void setPanelManager(PanelManager manager) {
		this.manager = manager;
	}

	@Override
	public void setRootPanel(IPanel panel) {
		this.RootPanel = panel;
	}

	@Override
	public Structure getStructure() {
		return structure;
	}

	@Override
	public void setStructure(Structure structure) {
		this.structure = structure;

		if (this.structure != null) {
			addViews();
		}
	}

	@Override
	public PanelManager getPanelManager() {
		return manager;
	}

	@Override
	public IPanel getRootPanel() {
		return RootPanel;
	}

	@Override
	public void setPanelName(String name) {
		this.panelName = name;
	}

	@Override
	public String getPanelName() {
		return panelName;
	}

	@Override
	public void showPanel(IPanel previusPanel) {
		Log.d("AAA", "show EffectsPanel");
		// Brings this panel to the front and makes it current before hiding the previous one.
		bringToFront();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.showbar);
		setVisibility(View.VISIBLE);
		startAnimation(animation);

		getPanelManager().setCurrPanel(this);
		
		if(previusPanel != null){
			previusPanel.hidePanel();
		}
	}

	@Override
	public void hidePanel() {
		Log.d("AAA", "hide EffectsPanel");
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.hidebar);
		startAnimation(animation);
		setVisibility(View.GONE);
	}

	@Override
	public String getPanelType() {
		return "effects_panel";
	}
	
	public interface OnCategoryItemListener{
		public void onCategoryItemSelected(String category);
	}
}
