/*
 * Shows one notification control per seasonal allergy and writes the user's changes back to the
 * user-data database. After the activity is created, the saved allergies are loaded into
 * mAllergiesList and each one is pushed into its matching NotificationView, with this fragment
 * registered as the listener. Seek-bar and toggle callbacks from those views arrive with a legacy
 * numeric id. That id is turned into an allergy name, matched against mAllergiesList, and the
 * allergy is updated and saved at once. When the fragment detaches, the allergy data is posted to
 * the server in the background.
 */
package com.beltenex.allergy.personas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.OnSeekBarViewChangeListener;
import com.beltenex.allergy.views.NotificationView;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.allergy.WAAllergyName;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.papix.WAPapiXManager;
import com.beltenex.allergylib.util.Trace;

import java.util.List;

public class EditNotificationsFragment extends BaseFragment implements OnSeekBarViewChangeListener
{
    private static final String TAG = "EditNotificationFragment";
    /**
     * Root view inflated in onCreateView; getNotificationView searches it, so lookups only work
     * after inflation and before the view is destroyed.
     */
    private View mView;
    /**
     * Filled by initDefaultNotificationValues; the callback path updates these same objects before
     * saving them, so it has to be loaded before any view callback arrives.
     */
    private List<WAAllergy> mAllergiesList = null;
    private static final String PAGE_NAME_EDIT_NOTIFICATIONS_TRACKER = "editnotifications";
    /**
     * Gate for the final updateState pass in onDestroyView; initFragmentComponents sets it to
     * false after the views are filled.
     */
    private boolean isCheckChangedManually = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_edit_notifications, container, false);
        return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // Runs here rather than in onCreateView because it needs both mView and mContext to be
        // set.
        initFragmentComponents();
        
    }
        
    private void initDefaultNotificationValues()
    {
        
        mAllergiesList = WAUserDataSQLHelper.getAllSeasonalAllergies();
       
        // A null or empty list leaves every notification view in its layout default state.
        if( null != mAllergiesList && mAllergiesList.size() > 0)
        {
            for(WAAllergy allergy : mAllergiesList)
            {
                String title = getAllergyTitle(allergy);
               // Names with no view in the layout give null and are skipped.
               NotificationView notificationView = getNotificationView(allergy.getAllergyName());
                if(null != notificationView)
                {
                    notificationView.setListener(this);
                    // The view gets the legacy id from getOldAllergyMapping so its callbacks can
                    // be traced back to this allergy; for example TREE is passed as 6 and comes
                    // back to updateAllergen as 6.
                    notificationView.updateView(title, allergy.getThreshold() , getOldAllergyMapping(allergy.getAllergyName()), allergy.isSelected());
                }
            }
        }
     
    }
    
    /**
     * Returns the title for the notification views
     */
    private String getAllergyTitle (WAAllergy allergy)
    {
        // Names outside the five handled cases, such as UNKNOWN, keep this empty title.
        String title = "" ;
        switch (allergy.getAllergyName()) {
        case TREE:
            title = getString(R.string.tree_text);
            break;
            
        case MOLD:
            title = getString(R.string.mold_text);
            break;
            
        case DUST:
            title = getString(R.string.dust_and_dander_txt);
            break;
            
        case GRASS:
            title = getString(R.string.grass_text);
            break;

        case RAGWEED:
            title = getString(R.string.weed_text);
            break;
        default:
            break;
        }
        return title;
    }
    
    // Maps the legacy allergy ids used by the notification views to allergy names
    private WAAllergyName getAllergyNameFromOldMapping(int allergyId)
    {
        // Ids 3, 5, 6, 7 and 8 map to names; any other id, including 0, yields UNKNOWN, so
        // getAllergy then finds a match only if a loaded allergy is itself UNKNOWN.
        WAAllergyName allergyName = WAAllergyName.UNKNOWN;
        switch (allergyId)
        {
            case 3:
                allergyName = WAAllergyName.MOLD;
                break;
            case 5:
                allergyName = WAAllergyName.DUST;
                break;
            case 6:
                allergyName = WAAllergyName.TREE;
                break;
            case 7:
                allergyName = WAAllergyName.GRASS;
                break;
            case 8:
                allergyName = WAAllergyName.RAGWEED;
                break;
            
        }
        return allergyName;
    }
    private int getOldAllergyMapping (WAAllergyName allergyName)
    {
        // Inverse of getAllergyNameFromOldMapping; names without a legacy id, such as UNKNOWN,
        // give 0, which maps back to UNKNOWN.
        int allergyId = 0;
        switch (allergyName) {
            case TREE:
                allergyId = 6;
                break;
                
            case MOLD:
                allergyId = 3;
                break;
                
            case DUST:
                allergyId = 5;
                break;
                
            case GRASS:
                allergyId = 7;
                break;

            case RAGWEED:
                allergyId = 8;
                break;
            default:
                break;
            }
        return allergyId;
    }
    
    private void initFragmentComponents()
    {
        initDefaultNotificationValues();
        isCheckChangedManually = false;
    }
    
    @Override
    public void onResume()
    {
        setPagecallValuesForMetrics();
        super.onResume();
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the home item as handled, so it is not passed to the superclass and
        // nothing else happens here.
        if (id == android.R.id.home)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private NotificationView getNotificationView(WAAllergyName allergyName)
    {
        // Each of the five names maps to its own included component id; any other name returns
        // null.
        switch (allergyName) {
        case TREE:
            return (NotificationView)mView.findViewById(R.id.include_tree_component);
           
        case MOLD:
            return (NotificationView)mView.findViewById(R.id.include_mold_component);
           
            
        case DUST:
          return  (NotificationView)mView.findViewById(R.id.include_dust_component);
        
        case GRASS:
          return  (NotificationView)mView.findViewById(R.id.include_grass_component);
           
        case RAGWEED:
            return (NotificationView)mView.findViewById(R.id.include_weed_component);
          
        default:
            return null;
        }        
    }

    @Override
    public void onSeekChangeBarView(int allergenSettingsId, int progressValue, boolean isSelected)
    {
        Trace.d(TAG, "Testss Dust Check :: " + progressValue + "Level " + isSelected);
        updateAllergen(allergenSettingsId, progressValue,isSelected);
    }

    @Override
    public void onToggleCheckView(int allergenSettingsId, int progressValue, boolean isSelected)
    {
        updateAllergen(allergenSettingsId, progressValue, isSelected);
    }
    
    private void updateAllergen(int allergenSettingsId, int progressValue, boolean isSelected)
    {
        WAAllergy allergy = getAllergy(allergenSettingsId);
        if(null != allergy)
        {
            // The in-memory allergy is changed before saving, so mAllergiesList stays in step with
            // the database for later callbacks.
            allergy.setSelected(isSelected);
            // The view reports zero-based progress and the stored threshold is one higher:
            // progress 0 is saved as threshold 1, progress 2 as 3.
            allergy.setThreshold((progressValue+1));
            WAUserDataSQLHelper.updateAllergy(allergy);           
        }
    }
    
    private WAAllergy getAllergy(int allergenSettingsId)
    {
        // Expects mAllergiesList to be loaded; returns the first entry whose name matches, or
        // null.
        WAAllergyName allergyName = getAllergyNameFromOldMapping (allergenSettingsId);
        for (WAAllergy waAllergy : mAllergiesList)
        {
            if(waAllergy.getAllergyName() == allergyName)
            {
                return waAllergy;
            }
        }
        return null;
    }
    
    @Override
    public void onDestroyView()
    {
      
        // Views are updated before super.onDestroyView, while mView and its children can still be
        // reached.
        if(null != mAllergiesList && mAllergiesList.size() > 0 && isCheckChangedManually)
        {
            Trace.d(TAG, "Tests Persona Watch List::" + mAllergiesList.size() + " " + mAllergiesList);
            for(int index = 0 ; index < mAllergiesList.size(); index++)
            {
                NotificationView view = getNotificationView(mAllergiesList.get(index).getAllergyName());
                if(view != null)
                {
                    view.updateState();
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Runs after super.onDetach on every detach, whether or not any value changed.
        WAPapiXManager.getInstance().postAllergyDataBackground(getContext());
    }

    @Override
    protected void setPagecallValuesForMetrics()
    {        
        // Called from onResume before super.onResume, so the page name is set each time the
        // fragment comes back to the foreground.
        Tracking.setPageName(PAGE_NAME_EDIT_NOTIFICATIONS_TRACKER);
    }
}
