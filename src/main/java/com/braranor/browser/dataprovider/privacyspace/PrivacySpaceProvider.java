/*
 * Tracks which privacy space is active, keeping its id both in a preferences file and in a field
 * loaded at construction. The id "0" means that no space is active. Create and open switch to the
 * given id only after the database accepts it, and close switches back to "0". Counts and
 * existence checks go to the app database service, which is fetched once in the constructor.
 */
package com.braranor.browser.dataprovider.privacyspace;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.AppDatabaseService;

public class PrivacySpaceProvider implements IPrivacySpaceProvider {
    public static final int PRIVACY_ID_LENGTH = 6;
    private static final String DEFAULT_USER_ID = "0";
    private static final String PRIVACY_SPACE_USER_ID = "privacy_space_id";

    private final SharedPreferences mPrefs;
    private String mCurrentPrivacySpaceId;
    private AppDatabaseService mAppDataService;

    public PrivacySpaceProvider(Context context) {
        mPrefs = context.getSharedPreferences("privacyspace", Context.MODE_PRIVATE);
        // Restores the last active space from preferences, so an id saved before a restart is
        // active again; this read needs only mPrefs, which is already set.
        mCurrentPrivacySpaceId = getPrivacySpaceUserId();
        mAppDataService = DataProvider.getInstance().getAppDatabase();
    }

    @Override
    public String getCurrentPrivacySpaceId() {
        return mCurrentPrivacySpaceId;
    }

    @Override
    public boolean isPrivacySpaceEnable() {
        // True for any stored id other than "0"; the field cannot be empty, because the setter
        // never stores an empty value.
        return !DEFAULT_USER_ID.equals(mCurrentPrivacySpaceId);
    }

    @Override
    public boolean isHasPrivacySpace() {
        return mAppDataService.getPrivacySpaceCount() > 0;
    }

    @Override
    public boolean isPrivacySpaceExist(String privacySpaceId) {
        return mAppDataService.isPrivacySpaceExist(privacySpaceId);
    }

    @Override
    public boolean createPrivacySpace(String privacySpaceId) {
        if (!TextUtils.isEmpty(privacySpaceId)) {
            // An empty id returns false without touching the database; the id becomes current,
            // first in preferences and then in the field, only when the database reports the add
            // succeeded.
            if (mAppDataService.addPrivacySpace(privacySpaceId)) {
                setPrivacySpaceUserId(privacySpaceId);
                mCurrentPrivacySpaceId = privacySpaceId;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean openPrivacySpace(String privacySpaceId) {
        if (!TextUtils.isEmpty(privacySpaceId)) {
            // Opening requires the id to already exist in the database; an unknown id returns
            // false and leaves the current space unchanged.
            if (mAppDataService.isPrivacySpaceExist(privacySpaceId)) {
                setPrivacySpaceUserId(privacySpaceId);
                mCurrentPrivacySpaceId = privacySpaceId;
                return true;
            }
        }
        return false;
    }

    @Override
    public void closePrivacySpace() {
        setPrivacySpaceUserId(DEFAULT_USER_ID);
        mCurrentPrivacySpaceId = DEFAULT_USER_ID;
    }

    @Override
    public void setPrivacySpaceUserId(String privacySpaceUserId) {
        // Null or empty ids are ignored, so the stored value never becomes empty. This setter
        // changes only the persisted id, and the field follows it only through the methods above
        // or at the next construction.
        if (!TextUtils.isEmpty(privacySpaceUserId)) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(PRIVACY_SPACE_USER_ID, privacySpaceUserId).apply();
        }
    }

    @Override
    public String getPrivacySpaceUserId() {
        return mPrefs.getString(PRIVACY_SPACE_USER_ID, DEFAULT_USER_ID);
    }
}
