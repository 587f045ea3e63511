package com.zentenia.core;

import android.content.Context;
import android.os.Environment;

import com.jalrolix.lomotest.FilterFactory;
import com.jalrolix.lomotest.Preset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private Presets shipped() throws Exception {
		return new PresetParser(FilterFactory.getInstance()).parse(Utils.getStringAsset(context, "preset.json"));
	}

	@Test
	public void theShippedPresetsAndTheirKeys() throws Exception {
		Presets presets = shipped();
		assertEquals(3, presets.getCameraPresets().length);
		assertEquals(8, presets.getProcessingPresets().length);
		Preset lomo = presets.getCameraPresets()[0], holga = presets.getCameraPresets()[1];
		assertEquals("Lomo", lomo.getName());
		assertEquals("camera_lomo", lomo.getImageResourceName());
		assertEquals("camera_lomo_text", lomo.getDescriptionTextResourceName());
		assertEquals("camera_lomo_desc", lomo.getDescriptionImgResourceName());
		assertTrue(holga.isSquare() && !lomo.isSquare());
		Preset vivid = presets.getProcessingPresets()[0], noir = presets.getProcessingPresets()[6];
		assertEquals("proc_vivid", vivid.getImageResourceName());
		assertEquals("", vivid.getImageLockName());
		assertTrue(vivid.getPackIds().isEmpty());
		assertEquals("lock_bw", noir.getImageLockName());
		assertEquals(List.of("pack_all", "pack_bw"), noir.getPackIds());
	}

	@Test
	public void presetsWrittenAsJsonParseBack() throws Exception {
		Presets presets = shipped();
		Preset diana = presets.getCameraPresets()[2], faded = presets.getProcessingPresets()[7];
		Presets two = new Presets(new Preset[] {faded}, new Preset[] {diana}, null);
		Presets back = new PresetParser(FilterFactory.getInstance()).parse(two.convertToJSON());
		assertEquals("Diana", back.getCameraPresets()[0].getName());
		assertEquals(1, back.getCameraPresets().length);
		assertEquals("Faded", back.getProcessingPresets()[0].getName());
		assertEquals(List.of("pack_all", "pack_faded"), back.getProcessingPresets()[0].getPackIds());
		assertEquals("pack_faded", back.getProcessingPresets()[0].getProductId());
	}

	@Test
	public void copiesTheAssetFoldersToTheExternalFilesDir() throws Exception {
		assertTrue(new CopyAssetsAsyncTask(context).execute("", "sd", "sd/square", "drawable").get());
		File assets = new File(context.getExternalFilesDir(null), "assets");
		assertTrue(new File(assets, "preset.json").isFile());
		assertTrue(new File(assets, "sd/light_leak.png").isFile());
		assertTrue(new File(assets, "sd/square/paper.png").isFile());
	}

	@Test
	public void fileNamesAreNewEachTimeInTheCreatedPhotoFolder() {
		String first = Utils.getFullFileName("Photos", "jpg");
		assertNotEquals(first, Utils.getFullFileName("Photos", "jpg"));
		File folder = new File(Environment.getExternalStorageDirectory(), "Photos");
		assertTrue(folder.isDirectory());
		assertEquals(folder.getPath(), new File(first).getParent());
		assertEquals(folder + "/a.jpeg", Utils.getFullFileName("Photos", "a", "jpeg"));
	}
}
