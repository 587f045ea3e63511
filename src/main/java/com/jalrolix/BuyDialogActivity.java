/*
 * Shows a purchase dialog for one filter pack and reports the user's choice back to the caller as
 * an activity result. onCreate takes the second entry of the "productIds" list extra as the pack,
 * picks a matching background image, and wires two buttons. One button returns that pack id under
 * PRODUCT_ID_KEY and the other returns the all-packs id, both with RESULT_FIRST_USER before
 * finishing.
 */
package com.jalrolix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class BuyDialogActivity extends Activity {
	public static final String PRODUCT_ID_KEY = "product_id";
	private ImageView background;
	private ImageView buyBtn;
	private ImageView buyAllBtn;
	private static final String UNLOCK_ALL_PACKS_ID = "pack_all"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// RESULT_CANCELED is set first, so closing the dialog without a button reports no purchase.
		// Both buttons replace it with RESULT_FIRST_USER.
		setResult(RESULT_CANCELED);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		List<String> productIds = intent.getStringArrayListExtra("productIds");
		String productId = "";
		// Only index 1 is read. With a null list or fewer than two entries the id stays empty, so
		// no background branch matches and the buy button returns an empty id.
		if (productIds != null && productIds.size() > 1){
			productId = productIds.get(1);
		}
		setContentView(R.layout.buy_dialog);	
		background = (ImageView)findViewById(R.id.buy_dialog_bg);
		buyBtn = (ImageView)findViewById(R.id.buy_dialog_buy_btn);
		buyAllBtn = (ImageView)findViewById(R.id.buy_dialog_buy_all_btn);
		// Copied into a final local so the anonymous click listener can capture it.
		final String product = productId;
		if (productId.equals("pack_bw")){
			background.setImageResource(R.drawable.background_pack_bw);
		} else if (productId.equals("pack_classic")){
			background.setImageResource(R.drawable.background_pack_classic);
		} else if (productId.equals("pack_faded")){
			background.setImageResource(R.drawable.background_pack_faded);
		} else if (productId.equals("pack_vibrant")){
			background.setImageResource(R.drawable.background_pack_vibrant);
		}
		buyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(PRODUCT_ID_KEY, product);
				setResult(RESULT_FIRST_USER, returnIntent);
				finish();
			}
		});
		buyAllBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(PRODUCT_ID_KEY, UNLOCK_ALL_PACKS_ID);
				setResult(RESULT_FIRST_USER, returnIntent);
				finish();
			}
		});
	}

}
