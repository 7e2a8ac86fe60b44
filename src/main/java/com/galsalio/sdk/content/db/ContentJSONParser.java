/*
 * Turns a JSON string into a ContentJSONModel and then links its parts. Bundles are indexed by id.
 * Each feature is attached to the bundle it names. Each category's listed and featured bundle ids
 * are resolved into bundle objects, and ids that match no bundle are logged and skipped rather
 * than failing the parse. Image URLs are then completed using sizes derived from the context. A
 * JSON syntax error or a null model returns null instead of throwing.
 */
package com.galsalio.sdk.content.db;

import android.content.Context;
import android.util.SparseArray;

import com.galsalio.sdk.content.util.ImageSizeUtil;
import com.galsalio.sdk.json.JSONParser;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.BundleFeature;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharCategory;
import com.galsalio.sdk.models.ContentJSONModel;

import org.json.JSONException;
import org.json.JSONObject;

/** Parse the ContentJSONModel from the JSON String, and finish setting up the data */
public class ContentJSONParser {
    public static final String TAG = DefaultLogger.makeLogTag(ContentJSONParser.class);

	public static ContentJSONModel parse(String content, Context context) throws JSONException {
        ContentJSONModel shopInfo;
        try {
            // The JSONException from building or mapping the object is caught below, so callers
            // get null rather than an exception.
            shopInfo = JSONParser.parse(new JSONObject(content), ContentJSONModel.class);
        } catch (JSONException e) {
            DefaultLogger.e(TAG, "JSON Parse error", e);
            return null;
        }

        if(shopInfo == null) {
            DefaultLogger.e(TAG,"JSON parse error: model/shop info is null");
            return null;
        }

        // FINALIZE LOADING: connect the bundles to the bundle-features
        SparseArray<CharBundle> bundleMap = new SparseArray<CharBundle>();
        // A later bundle with the same id replaces the earlier one in the map, so only the later
        // one receives features and category links.
        for(CharBundle bundle : shopInfo.bundles) {
            bundleMap.put(bundle.getId(), bundle);
        }

        for(BundleFeature bundleFeature : shopInfo.features) {
            CharBundle bundle = bundleMap.get(bundleFeature.getBundleId());
            if(bundle != null) {
                bundle.setFeature(bundleFeature);
            } else {
                DefaultLogger.e(TAG, "Invalid JSON in features : bundle " + bundleFeature.getBundleId() + " not found");
            }
        }

        // now that bundles are associated with their feature info,
        // we can associate bundles with each category
        for(CharCategory category : shopInfo.categories) {
        	int[] bundleIds = category.getJSONBundleIds();
        	for(int i=0; i<bundleIds.length; i++) {
        		int bundleId = bundleIds[i];
            	// For example, a category listing ids {3, 7} where no bundle has id 7 gets only
            	// bundle 3 added, and one error is logged.
            	CharBundle bundle = bundleMap.get(bundleId);
            	if(bundle != null) {
            		category.addBundle(bundle);
            	} else {
                    DefaultLogger.e(TAG, "Invalid JSON in category " + category.getName() + " : bundle id " + bundleId + " not found");
            	}
        	}
        	
            // Featured ids are looked up in the same map, so a featured bundle must also appear in
            // the model's bundle list to be linked.
            int[] bundleFeatureIds = category.getJSONFeatureIds();
            for(int i=0; i<bundleFeatureIds.length; i++){
                int bundleId = bundleFeatureIds[i];
                CharBundle bundle = bundleMap.get(bundleId);
                if(bundle != null) {
                    category.addFeaturedBundle(bundle);
                } else {
                    DefaultLogger.e(TAG, "Invalid JSON in category " + category.getName() + " : bundle id " + bundleId + " not found");
                }
            }
        }

        // initialize resources
        ImageSizeUtil sizeUtil = new ImageSizeUtil(context);
        // This runs last, once all linking is done, over the whole model.
        shopInfo.addBaseUrlToAll(sizeUtil);
		
		return shopInfo;
	}
}
