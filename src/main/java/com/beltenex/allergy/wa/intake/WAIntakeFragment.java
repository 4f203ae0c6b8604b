/*
 * Runs a step-by-step intake flow inside one inflated layout: location entry, a disclaimer, then a
 * two-screen survey. Panels are swapped either by direct visibility changes or by a flip animation
 * started on the shared intake_root container. currentRootView records the showing panel so each
 * flip knows which view to animate away from. A location comes either from the device position (a
 * stored location first, then a reverse lookup) or from typed text sent to a web search, and both
 * paths end by publishing it and flipping to the disclaimer. Outcomes go to an optional
 * IntakeFragmentEvents listener, and the start flags and survey state must be set before
 * onCreateView, which reads them once to pick the first panel.
 */
package com.beltenex.allergy.wa.intake;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.animation.WAFlipAnimation;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.font.WAFontManager;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WAStateProvinceAbbreviation;
import com.beltenex.allergylib.models.AWLocation;
import com.beltenex.allergylib.repo.AWRepository;
import com.beltenex.allergylib.util.StringUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.LocationDetails;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WAIntakeFragment extends Fragment
{
    /**
     * Listener for every intake outcome. Each use copies it to a local and checks for null, so
     * while it is unset the fragment still changes screens but reports nothing.
     */
    private IntakeFragmentEvents events;
    /**
     * Read only in onCreateView, so setting it after the view exists has no effect until the view
     * is created again.
     */
    private boolean shouldStartOnDisclaimer = false;
    private boolean shouldStartOnSurvey = false;
    /**
     * Chooses which survey screen onCreateView and onSurveyShown restore. Set by the Next button,
     * so a view recreated after that point reopens on the second screen.
     */
    private boolean isFirstSurveyQuestionCompleted = false;
    /**
     * When true, showSecondScreen hides the yes/no question and leaves only the rest of the second
     * screen.
     */
    private boolean isSecondSurveyQuestionCompleted = false;
    /**
     * Three states: null means unanswered, which configureYesNo leaves undrawn and
     * onSurveyCompleted passes on as null.
     */
    private Boolean secondQuestionResult = null;
    private View root;
    private Button nextButton;
    /**
     * Resource id of the panel currently showing. The value 0 means no panel has been recorded
     * yet, and the flip methods then just make their target visible without animating.
     */
    private int currentRootView;
    private TextView errorLabel;
    private EditText userSearch;
    /**
     * The adapters hold these same list instances, so toggling isSelected on an item is seen both
     * by row drawing and by the completion collectors.
     */
    private List<Question> firstQuestionList;
    private List<Question> thirdQuestionList;
    private SurveyQuestionListAdapater firstQuestionAdapter;
    private SurveyQuestionListAdapater thirdQuestionAdapter;
    /**
     * Set once a location has been published. Because fields outlive the view, it stops
     * onCreateView from asking for the device location again when the view is rebuilt.
     */
    private boolean isLocationSet = false;
    // Set once the current location has been requested automatically
    private boolean haveRequestedLocation = false;
    // Subscription of the typed location search that is in flight, if any
    private Disposable searchDisposable;

    /**
     * Every panel is configured before one is chosen, because the configure steps fill nextButton,
     * errorLabel and userSearch, which later handlers use.
     */
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState )
    {

        boolean autoGetCurrentLocationRequired;
        root = inflater.inflate( R.layout.intake, container, false );
        configureEnterZipcodeViews();
        configureDisclaimerViews();
        configureSurveyViews();

        // If both start flags are set, both branches run. The disclaimer event fires, then the
        // survey screen hides the disclaimer and overwrites currentRootView, so the survey is what
        // shows.
        if ( shouldStartOnDisclaimer ) {
            showDisclaimer();
            onDisclaimerShown();
        }

        if ( shouldStartOnSurvey ) {

            if ( isFirstSurveyQuestionCompleted ) {
                showSecondScreen();
            }
            else {
                showFirstScreen();
            }

            onSurveyShown();
        }

        // Defaults (both flags false, no location) give true, so a first visit asks for the device
        // location with isFirstCall true. A failed lookup then reveals the zip panel instead of an
        // alert.
        autoGetCurrentLocationRequired = !shouldStartOnDisclaimer
                                         && !shouldStartOnSurvey
                                         && !isLocationSet;
        
        if ( autoGetCurrentLocationRequired ) {
            haveRequestedLocation = true;
            getCurrentLocation( true );
        }

        return root;
    }

    /**
     * Disposing the pending search stops its callbacks from reaching errorLabel and the progress
     * dialog after the layout they belong to is gone.
     */
    @Override
    public void onDestroyView()
    {
        if ( searchDisposable != null ) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Wires the accept button and sets disclaimer fonts; the accept handler reports acceptance and
     * then flips to the first survey screen.
     */
    private void configureDisclaimerViews()
    {
        Button yes;
        yes = (Button)root.findViewById( R.id.intake_disclaimer_yes );
        yes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                disclaimerAccepted();
            }
        } );

        Typeface typeface;
        TextView title;
        TextView description;
        typeface = WAFontManager.getRobotoRegular( getActivity() );
        title = (TextView)root.findViewById( R.id.intake_disclaimer_title );
        title.setTypeface( typeface );
        title.setTextSize( 18 );

        typeface = WAFontManager.getLatoLight( getActivity() );
        description = (TextView)root.findViewById( R.id.intake_disclaimer_description );
        description.setTypeface( typeface );
        description.setTextSize( 15 );
    }

    /**
     * The second survey screen holds the yes/no question, the third question's list and the done
     * button. Its pieces are configured here alongside the first screen.
     */
    private void configureSurveyViews()
    {
        configureFirstQuestion();
        configureSecondQuestion();
        configureThirdQuestion();
        configureSurveyCompleteButton();

        TextView disclaimer;
        disclaimer = (TextView)root.findViewById( R.id.intake_survey_1_disclaimer );
        configureDisclaimer( disclaimer );
    }

    /**
     * Configures the multi-select list on the second survey screen; intake_survey_1_question1 is
     * that list's prompt.
     */
    private void configureThirdQuestion()
    {
        TextView question;
        Typeface latoRegular;
        latoRegular = WAFontManager.getLatoRegular( getActivity() );
        question = (TextView)root.findViewById( R.id.intake_survey_1_question1 );
        question.setTypeface( latoRegular );
        question.setTextSize( 13 );

        configureThirdQuestionSurveyList();
    }

    /**
     * Besides fonts, this creates nextButton, which changeSkipToNext relabels later. It must run
     * before any list row can be tapped.
     */
    private void configureFirstQuestion()
    {
        TextView title;
        TextView question;
        Typeface typeface;
        typeface = WAFontManager.getRobotoSlabRegular( getActivity() );

        title = (TextView)root.findViewById( R.id.intake_survey_0_title );
        title.setTypeface( typeface );
        title.setTextSize( 18 );

        typeface = WAFontManager.getLatoRegular( getActivity() );
        question = (TextView)root.findViewById( R.id.intake_survey_0_question );
        question.setTypeface( typeface );
        question.setTextSize( 13 );

        nextButton = (Button)root.findViewById( R.id.intake_survey_next_button );
        nextButton.setTypeface( WAFontManager.getRobotoSlabRegular( getActivity() ) );
        nextButton.setTextSize( 10 );
        // The flip runs first and sets isFirstSurveyQuestionCompleted, then the selected answers
        // are reported. Both happen whether or not anything was picked, so this button also acts
        // as Skip.
        nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                flipToSurveySecondQuestionFromCurrentView();
                onSurveyFirstQuestionCompleted();
            }
        } );

        configureFirstQuestionSurveyList();
        configureDisclaimer( (TextView)root.findViewById( R.id.intake_survey_0_disclaimer ) );
    }

    /**
     * Triggered when the first screen's next/skip button is pressed.
     */
    private void onSurveyFirstQuestionCompleted()
    {
        // Collects the names of selected answers. With nothing picked the listener gets an empty
        // set, and duplicate names in the resource collapse to one entry.
        Set<String> items;
        IntakeFragmentEvents events;
        items = new HashSet<>();
        for ( Question question : firstQuestionList ) {
            if ( question.isSelected ) {
                items.add( question.name );
            }
        }

        events = this.events;
        if ( events != null ) {
            events.onSurveyFirstQuestionCompleted( items );
        }
    }

    /**
     * Flips to {@link R.id#intake_survey_1_root} and reports the second screen as shown.
     */
    private void flipToSurveySecondQuestionFromCurrentView()
    {
        // Set before the flip so that onCreateView restores the second screen even if the view is
        // rebuilt right after.
        isFirstSurveyQuestionCompleted = true;
        View nextView;
        nextView = root.findViewById( R.id.intake_survey_1_root );
        // With 0 there is no known panel to animate from, so the second screen is simply made
        // visible.
        if ( currentRootView != 0 ) {
            View view;
            View index;
            Animation anim;
            view = root.findViewById( R.id.intake_root );
            index = root.findViewById( currentRootView );
            anim = new WAFlipAnimation( index, nextView, 700 );
            // The flip is reversed when the view being left has visibility GONE.
            if ( index.getVisibility() == View.GONE ) {
                ((WAFlipAnimation)anim).reverse();
            }
            view.startAnimation( anim );
            // Only this flip records its target here; the disclaimer and first-survey flips rely
            // on onDisclaimerShown and onSurveyShown to update currentRootView.
            currentRootView = R.id.intake_survey_1_root;
        }
        else {
            nextView.setVisibility( View.VISIBLE );
        }
        IntakeFragmentEvents events;
        events = this.events;
        if ( events != null ) {
            events.onSurveySecondScreenShown();
        }
    }
    
    private void configureSecondQuestion()
    {
        TextView title, question;
        Typeface typeface;
        typeface = WAFontManager.getRobotoSlabRegular( getActivity() );

        title = (TextView)root.findViewById( R.id.intake_survey_1_title );
        title.setTypeface( typeface );
        title.setTextSize( 18 );

        typeface = WAFontManager.getLatoRegular( getActivity() );
        question = (TextView)root.findViewById( R.id.intake_survey_1_question );
        question.setTypeface( typeface );
        question.setTextSize( 13 );

        configureNoClick();
        configureYesClick();
        // Redraws a previously restored answer, so the yes/no images match secondQuestionResult
        // when the view is rebuilt.
        configureYesNo( secondQuestionResult );
    }

    /**
     * One listener is attached to all four parts of the No option, so a tap on the container,
     * center, image or label counts the same.
     */
    private void configureNoClick()
    {
        View.OnClickListener noClick;
        noClick = new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                secondQuestionAnswered( false );
            }
        };

        root.findViewById( R.id.intake_survey_1_no ).setOnClickListener( noClick );
        root.findViewById( R.id.intake_survey_1_no_center ).setOnClickListener( noClick );
        root.findViewById( R.id.intake_survey_1_no_image ).setOnClickListener( noClick );
        root.findViewById( R.id.intake_survey_1_no_text ).setOnClickListener( noClick );
    }

    /**
     * Mirrors configureNoClick for the four parts of the Yes option.
     */
    private void configureYesClick()
    {
        View.OnClickListener yesClick;
        yesClick = new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                secondQuestionAnswered( true );
            }
        };

        root.findViewById( R.id.intake_survey_1_yes ).setOnClickListener( yesClick );
        root.findViewById( R.id.intake_survey_1_yes_center ).setOnClickListener( yesClick );
        root.findViewById( R.id.intake_survey_1_yes_image ).setOnClickListener( yesClick );
        root.findViewById( R.id.intake_survey_1_yes_text ).setOnClickListener( yesClick );
    }

    /**
     * Stores the latest answer, with each tap replacing the last, then redraws both images so
     * exactly one shows the blue check.
     */
    private void secondQuestionAnswered( boolean yes )
    {
        if ( secondQuestionResult == null ) {
            secondQuestionResult = yes;
        }
        else {
            secondQuestionResult = yes;
        }

        configureYesNo( secondQuestionResult );
    }

    /**
     * The done button is the only trigger for onSurveyCompleted, which sends the second and third
     * answers and then the done event.
     */
    private void configureSurveyCompleteButton()
    {
        Button done;
        Typeface typeface;
        typeface = WAFontManager.getRobotoSlabRegular( getActivity() );
        done = (Button)root.findViewById( R.id.intake_survey_done_button );
        done.setTypeface( typeface );
        done.setTextSize( 10 );
        done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view )
            {
                onSurveyCompleted();
            }
        } );
    }

    /**
     * LinkMovementMethod is what routes touches to the ClickableSpan; without it the privacy
     * policy text is drawn but taps do nothing.
     */
    private void configureDisclaimer( TextView disclaimer )
    {
        SpannableStringBuilder policy;
        policy = getPrivacyPolicyColoredAndClickable();
        disclaimer.setMovementMethod( LinkMovementMethod.getInstance() );
        disclaimer.setText( policy );
        disclaimer.setTypeface( WAFontManager.getLatoLight( getActivity() ) );
        disclaimer.setTextSize( 10 );
    }

    /**
     * Makes the first occurrence of the phrase clickable. For example, "Read our privacy policy."
     * gives start 9 and end 23, and ClickableSpan's default drawing adds link color and underline.
     * indexOf is case-sensitive, so the string resource must contain the exact lowercase phrase.
     */
    private SpannableStringBuilder getPrivacyPolicyColoredAndClickable()
    {
        SpannableStringBuilder builder;
        ClickableSpan clickable;
        String disclaimer, text;
        disclaimer = getActivity().getString( R.string.intake_survey_disclaimer );
        builder = new SpannableStringBuilder( disclaimer );
        text = "privacy policy";
        clickable = new ClickableSpan() {
            @Override
            public void onClick( View view )
            {
                requestPrivacyPolicy();
            }
        };

        int start, end;
        start = disclaimer.indexOf( text );
        end = start + text.length();
        // Because the span is inclusive at both ends, text inserted at its edges would join the
        // link; the builder is not edited afterward.
        builder.setSpan( clickable, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        return builder;
    }

    /**
     * Each tap flips the item's flag and redraws only the tapped row through the row view
     * onItemClick supplies, so the adapter is not notified. The button then switches from Skip to
     * Next.
     */
    private void configureFirstQuestionSurveyList()
    {
        ListView list;
        SurveyQuestionListAdapater adapter;
        firstQuestionList = getQuestionList( R.array.intake_survey_question_1_answers );
        list = (ListView)root.findViewById( R.id.intake_survey_listview );
        adapter = new SurveyQuestionListAdapater( firstQuestionList );
        this.firstQuestionAdapter = adapter;
        list.setAdapter( adapter );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent,
                                     View view,
                                     int position,
                                     long id )
            {
                Question question;
                question = firstQuestionList.get( position );
                question.isSelected = !question.isSelected;
                configureCheck( view, question );
                changeSkipToNext();
            }
        } );
    }

    /**
     * Relabels on every tap, including one that deselects the last item, so the label stays Next
     * once any row has been touched.
     */
    private void changeSkipToNext()
    {
        Button button;
        button = nextButton;
        if ( button != null ) {
            button.setText( "Next" );
        }
    }

    // Shows the blue check on the chosen answer and the plain check on the other one
    private void configureYesNo( Boolean answerIsYes )
    {
        // With null neither image is touched, so both keep whatever the layout declares.
        if ( answerIsYes != null ) {
            if ( answerIsYes ) {
                ImageView image;
                int drawable;
                image = (ImageView)root.findViewById( R.id.intake_survey_1_yes_image );
                drawable = R.drawable.icon_blue_check;
                image.setImageResource( drawable );
                image = (ImageView)root.findViewById( R.id.intake_survey_1_no_image );
                drawable = R.drawable.ios7check;
                image.setImageResource( drawable );
            }
            else {
                ImageView image;
                int drawable;
                image = (ImageView)root.findViewById( R.id.intake_survey_1_yes_image );
                drawable = R.drawable.ios7check;
                image.setImageResource( drawable );
                image = (ImageView)root.findViewById( R.id.intake_survey_1_no_image );
                drawable = R.drawable.icon_blue_check;
                image.setImageResource( drawable );
            }
        }
    }

    /**
     * Same toggling as the first list, but taps here never relabel a button; its selections are
     * read only when done is pressed.
     */
    private void configureThirdQuestionSurveyList()
    {
        ListView list;
        SurveyQuestionListAdapater adapter;
        thirdQuestionList = getQuestionList( R.array.intake_survey_question_3_answers );
        list = (ListView)root.findViewById( R.id.intake_survey_1_listview );
        adapter = new SurveyQuestionListAdapater( thirdQuestionList );
        this.thirdQuestionAdapter = adapter;
        list.setAdapter( adapter );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent,
                                     View view,
                                     int position,
                                     long id )
            {
                Question question;
                question = thirdQuestionList.get( position );
                question.isSelected = !question.isSelected;
                configureCheck( view, question );
            }
        } );
    }

    /**
     * Builds one unselected Question per string, in resource order; an empty array yields an empty
     * list and an empty survey list.
     */
    private List<Question> getQuestionList( int resId )
    {
        List<Question> list;
        String[] array;
        array = getResources().getStringArray( resId );
        list = new ArrayList<>();
        for ( String name : array ) {
            Question question;
            question = new Question( name );
            list.add( question );
        }

        return list;
    }

    /**
     * Returns the on-screen row for a position, or otherwise a row built by the adapter that is
     * not attached to the list. For example, with first visible 5 and 4 children, the range is 5
     * to 8; pos 7 gives child 2, and pos 10 gives an adapter-built row.
     */
    public View getViewByPosition( int pos, ListView listView )
    {
        final int firstListItemPosition;
        final int lastListItemPosition;
        firstListItemPosition = listView.getFirstVisiblePosition();
        lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if ( pos < firstListItemPosition || pos > lastListItemPosition ) {
            ListAdapter adapter;
            adapter = listView.getAdapter();
            return adapter.getView( pos, null, listView );
        }

        return listView.getChildAt( pos - firstListItemPosition );
    }


    /************/
    /* ZIP CODE */
    /************/

    private void configureEnterZipcodeViews()
    {
        // Fills errorLabel and userSearch, which the search handlers depend on, so this runs first
        // in onCreateView.
        View parent;
        parent = root;
        configureEnterZipcodeDescription( parent );
        configureEnterZipcodeTitle( parent );
        configureEnterZipcodeEnter( parent );
        configureEnterZipcodeEditText( parent );
        configureEnterZipcodeErrorLabel( parent );
        configureEnterZipcodeGetCurrentLocation( parent );
    }

    private void configureEnterZipcodeErrorLabel( View parent )
    {
        Typeface typeface;
        errorLabel = (TextView)parent.findViewById( R.id.intake_enter_zip_error_message );
        typeface = WAFontManager.getLatoLight( getActivity() );
        errorLabel.setTypeface( typeface );
        errorLabel.setTextSize( 12 );
    }

    private void configureEnterZipcodeEditText( View parent )
    {
        userSearch = (EditText)parent.findViewById( R.id.intake_enter_zip_edit );
        userSearch.setImeOptions( EditorInfo.IME_ACTION_DONE );
        // Done on the soft keyboard starts the same search as the enter button. Returning false
        // leaves the action unconsumed, so the editor's own handling still runs.
        userSearch.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                    handleSearchUserInput();
                }

                return false;
            }
        } );
    }

    private void configureEnterZipcodeGetCurrentLocation( View parent )
    {
        Button current;
        current = (Button)parent.findViewById( R.id.intake_enter_zip_get_current );
        // A tap here passes isFirstCall false, so a failed lookup or missing network shows an
        // alert instead of silently showing the zip panel.
        current.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                getCurrentLocation( false );
            }
        } );
    }

    private void isSearchValidInput( String string )
    {
        // Shows the progress dialog that the search callbacks hide; the text is not checked here
        // beyond the emptiness test done by the caller.
        BelteNexApplication.getInstance().showProgress( getActivity(), null, "Matching your location..." );
        getLocationByNameOrZipCode( string );
    }

    /**
     * Sends the URL-encoded text to the web service and flattens each returned list into single
     * locations. Supported ones are copied into results; on completion, the first result is
     * checked for country and zip prefix before being passed to handleAddress.
     */
    private void getLocationByNameOrZipCode( String zipcode  )
    {
        AWRepository aws = AWRepository.getInstance();
        // Filled by onNext on the main thread and read once in onComplete; one list is created for
        // each search.
        List<LocationDetails> results = new ArrayList<LocationDetails>();

        try {
            aws.getLocationByNameOrZipCode( URLEncoder.encode( zipcode , "UTF-8") )   // query the web service with the entered text
                    .flatMap( awFeedBeans -> Observable.fromIterable( awFeedBeans ))
                    .doOnError( error -> Utils.showErrorDialog( getActivity() ))    // show an error dialog when the request fails
                    .subscribeOn( Schedulers.newThread() )    // run the request on a separate thread
                    .observeOn( AndroidSchedulers.mainThread() )   // deliver results on the main thread
                    .subscribe( new Observer<AWLocation>() {
                        @Override
                        public void onSubscribe( Disposable d )
                        {
                            // Kept so onDestroyView can cancel the search; each new search
                            // replaces the reference.
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext( AWLocation s )
                        {
                            // Keep only locations whose country is supported
                            if( s != null && StringUtils.isLocationSupported(s.getCountry().getID()) )
                            {
                                // Zip code and primary postal code both get the primary postal
                                // code; the prefix check below reads the zip code.
                                LocationDetails city = new LocationDetails();
                                city.setCity( s.getEnglishName() );
                                city.setCountry( s.getCountry().getID() );
                                // The country code comes from the administrative area's country
                                // id, not the country object used in the filter, and it is what
                                // the US/PR/CA test below reads.
                                city.setCountryCode( s.getAdministrativeArea().getCountryID() );
                                city.setAdminArea( s.getAdministrativeArea().getEnglishName() );
                                city.setZipCode(s.getPrimaryPostalCode());
                                city.setPrimaryPostalCode(s.getPrimaryPostalCode());
                                results.add(city);
                            }
                        }

                        @Override
                        public void onError( Throwable e )
                        {
                            // doOnError has already shown the error dialog upstream, so this only
                            // logs and closes the progress dialog; no error label is set.
                            Trace.e("aw", "Error fetching data: " + e.getLocalizedMessage());
                            BelteNexApplication.getInstance().hideProgress();
                        }

                        @Override
                        public void onComplete()
                        {
                            // Results already arrive on the main thread through observeOn; this
                            // posts the check through the activity.
                            getActivity().runOnUiThread( new Runnable() {

                                @Override
                                public void run()
                                {
                                    if ( results != null && results.size() != 0) {

                                        // Progress is hidden before the country and zip checks, so
                                        // each early return leaves no dialog open.
                                        BelteNexApplication.getInstance().hideProgress();

                                        // Only the first surviving result is considered, even when
                                        // the service returns several matches.
                                        LocationDetails foundLocation = results.get( 0 );

                                        String countryCode;
                                        boolean supportedCountry;
                                        countryCode = foundLocation.getCountryCode();

                                        // Only US, PR and CA pass. For example, "MX" shows "US &
                                        // Canada support only" and stops without touching the
                                        // address.
                                        supportedCountry = countryCode.equals( "US" );
                                        supportedCountry = supportedCountry || countryCode.equals( "PR" );
                                        supportedCountry = supportedCountry || countryCode.equals( "CA" );

                                        if ( !supportedCountry ) {
                                            errorLabel.setVisibility( View.VISIBLE );
                                            errorLabel.setText("US & Canada support only");
                                            return;
                                        }

                                        String text;
                                        // Accept the match if either zip code starts with the other, ignoring case
                                        text = foundLocation.getZipCode().toUpperCase();
                                        // Typed "k1a" with zip "K1A 0B1" passes, because "K1A 0B1"
                                        // starts with "K1A". Typed "Toronto" with zip "M5H" fails
                                        // in both directions and shows "Invalid ZIP format".
                                        if ( !zipcode.toUpperCase().startsWith( text ) && !text.startsWith(zipcode.toUpperCase()  ) ) {
                                            errorLabel.setVisibility( View.VISIBLE );
                                            errorLabel.setText("Invalid ZIP format");
                                            return;
                                        }
                                        Address address;
                                        // Builds an Address in the default locale so handleAddress
                                        // receives the same type whether the result came from
                                        // typing or from the device lookup.
                                        address = new Address( Locale.getDefault() );
                                        address.setLocality( foundLocation.getCity() );
                                        address.setAdminArea( foundLocation.getAdminArea() );
                                        address.setPostalCode( foundLocation.getZipCode() );

                                        // Set for determining which of the supported country
                                        address.setCountryCode(countryCode);

                                        boolean isFromCurrentLocation;
                                        isFromCurrentLocation = false;
                                        // False marks the location as typed rather than detected,
                                        // and this is passed through to setActiveLocation.
                                        handleAddress( address, isFromCurrentLocation );
                                    }
                                    else {
                                        // No supported result at all is reported with the same
                                        // text as a failed prefix match.
                                        BelteNexApplication.getInstance().hideProgress();
                                        errorLabel.setVisibility( View.VISIBLE );
                                        errorLabel.setText("Invalid ZIP format");
                                    }
                                }
                            }
                            );
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Trace.e("aw", "URL Encoding type not supported" );
        }

    }

    private void handleSearchUserInput()
    {
        // Clears any earlier error before a new attempt, so a stale message does not stay visible
        // during the search.
        errorLabel.setVisibility( View.INVISIBLE );
        // Only take in account if there is network
        if ( AllergyUtils.isOnline( getActivity() ) ) {
            String search;
            search = userSearch.getText().toString().trim();
            // Whitespace-only input trims to empty and only shows an alert; no request is made.
            if ( search.isEmpty() ) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder( getActivity() );
                builder.setTitle( "Required" );
                builder.setMessage( "Please enter a location." );
                builder.setPositiveButton( "OK", null );
                builder.create().show();
            }
            else {

                isSearchValidInput( search );
            }
        }
        else {
            // When offline, the listener gets a callback that runs this whole method again,
            // including the online check, so a retry can be offered without duplicating logic.
            IntakeFragmentEvents events;
            events = this.events;
            if ( events != null ) {
                events.requestNoNetwork( new Runnable() {
                    @Override
                    public void run()
                    {
                        handleSearchUserInput();
                    }
                } );
            }
        }
    }

    /**
     * Shows the zip panel without animation and records it as current, so the next flip animates
     * away from it. The listener is then asked to prompt for location services.
     */
    private void handleProviderDisabled()
    {
        IntakeFragmentEvents events;
        currentRootView = R.id.intake_enter_zip_root;
        root.findViewById( R.id.intake_enter_zip_root ).setVisibility( View.VISIBLE );

        // Callback to ask user to turn on gps
        events = this.events;
        if ( events != null ) {
            events.requestEnableLocationDialog();
        }
    }

    private void onDisclaimerShown()
    {
        // Recorded before the event so any call the listener makes back into the fragment sees the
        // disclaimer as current.
        currentRootView = R.id.intake_disclaimer_root;
        IntakeFragmentEvents events;
        events = this.events;
        if ( events != null ) {
            events.onDisclaimerShown();
        }
    }

    private void onSurveyShown()
    {
        // Records whichever survey screen is showing and reports the matching shown event; only
        // one of the two events fires for each call.
        if ( isFirstSurveyQuestionCompleted ) {
            currentRootView = R.id.intake_survey_1_root;

            IntakeFragmentEvents events;
            events = this.events;
            if ( events != null ) {
                events.onSurveySecondScreenShown();
            }
        }
        else {
            currentRootView = R.id.intake_survey_0_root;

            IntakeFragmentEvents events;
            events = this.events;
            if ( events != null ) {
                events.onSurveyFirstScreenShown();
            }
        }
    }

    /**********/
    /* PUBLIC */
    /**********/

    public void getCurrentLocation( boolean isFirstCall )
    {
        // Checks location permission by default.
        getCurrentLocation( isFirstCall, true );
    }

    /**
     * Service off gives the zip panel. Without permission, the device location call is made and
     * its result discarded. Otherwise, a stored complete location is reused, or the coordinates
     * are reverse-looked-up through four callbacks.
     */
    public void getCurrentLocation( boolean isFirstCall, boolean checkPermission )
    {
        // The location manager receives the activity before any of its lookups run in this call.
        WALocationManager.setActivity( getActivity() );

        // Check for location service, if disabled just show the zip code entry

        if ( !WALocationManager.isLocationServiceAvailable( getContext() ) ) {
            handleProviderDisabled();
        }
        else {
            // Check for location permission
            if ( checkPermission && ContextCompat.checkSelfPermission( getActivity(),
                                                                       Manifest.permission.ACCESS_FINE_LOCATION )
                                    != PackageManager.PERMISSION_GRANTED ) {
                // The result is discarded here, and nothing else happens in this call when
                // permission is missing.
                WALocationManager.getUserLatitudeAndLongitudeValues( getActivity() );
            }
            else {
                double[] latLong;
                latLong = WALocationManager.getUserLatitudeAndLongitudeValues( getActivity() );
                // Missing coordinates are handled the same as a disabled location service.
                if ( latLong == null ) {
                    handleProviderDisabled();
                }
                else {
                    WALocation walocation;
                    boolean isLocationAvailableInLocalDb = false;
                    walocation = WAUserDataSQLHelper.getCurrentLocation();
                    // Both the city/state text and the zip code must be non-null and non-empty, or
                    // the address is looked up again.
                    isLocationAvailableInLocalDb = walocation != null
                                                   && walocation.getCityState() != null
                                                   && !walocation.getCityState().isEmpty()
                                                   && walocation.getZipCode() != null
                                                   && !walocation.getZipCode().isEmpty();

                    // Has known location, just continue without looking up the address
                    if ( isLocationAvailableInLocalDb ) {

                        // A stored location skips the reverse lookup and the country check, and is
                        // published as coming from the current location.
                        handleExistingLocation( walocation.getCityState(),
                                                walocation.getZipCode(),
                                                true );

                    }
                    else {
                        // Each of the four callbacks below hides this progress dialog first.
                        BelteNexApplication.getInstance().showProgress( getActivity(), null, "Loading..." );
                        WALocationManager.getInstance()
                                .getLocationZipcode( getActivity(),
                                                     latLong,
                                                     new WALocationManager.GetAddressFromLatitudeLongitude() {
                                                         @Override
                                                         public void unableToFindLocation()
                                                         {
                                                             BelteNexApplication.getInstance().hideProgress();
                                                             // On the automatic first call, a failed match just
                                                             // reveals the zip panel; on a button press it shows
                                                             // an error alert instead.
                                                             if ( isFirstCall ) {
                                                                 currentRootView = R.id.intake_enter_zip_root;
                                                                 root.findViewById( R.id.intake_enter_zip_root )
                                                                         .setVisibility( View.VISIBLE );
                                                             }
                                                             else {
                                                                 AlertDialog.Builder builder;
                                                                 builder = new AlertDialog.Builder( getActivity() );
                                                                 builder.setTitle( "Error" );
                                                                 String message;
                                                                 message = "We did not find a match for your location entry. Please try again.";
                                                                 builder.setMessage( message );
                                                                 builder.setPositiveButton( "OK", null );
                                                                 builder.create().show();
                                                             }
                                                         }

                                                         @Override
                                                         public void onProviderDisabled()
                                                         {
                                                             BelteNexApplication.getInstance().hideProgress();
                                                             handleProviderDisabled();
                                                         }

                                                         @Override
                                                         public void isNotOnline()
                                                         {
                                                             BelteNexApplication.getInstance().hideProgress();
                                                             // The automatic first call quietly falls back to the
                                                             // zip panel; a later call shows the No Internet
                                                             // alert.
                                                             if ( isFirstCall ) {
                                                                 showLocationDialog();
                                                             }
                                                             else {

                                                                 // Alert dialog should only show if calling after ( not the first call )
                                                                 AlertDialog.Builder builder;
                                                                 builder = new AlertDialog.Builder( getActivity() );
                                                                 builder.setTitle( "No Internet" );
                                                                 builder.setMessage( "No connection. Please try again later." );
                                                                 builder.setPositiveButton( "OK", null );
                                                                 builder.create().show();
                                                             }

                                                         }

                                                         @Override
                                                         public void addressReceived( Address address )
                                                         {
                                                             BelteNexApplication.getInstance().hideProgress();
                                                             boolean isFromCurrentLocation;
                                                             isFromCurrentLocation = true;
                                                             // True marks the address as detected from the
                                                             // device, unlike the typed search path.
                                                             handleAddress( address, isFromCurrentLocation );
                                                         }
                                                     } );
                    }
                }
            }
        }
    }

    /**
     * Despite the name, no dialog is shown; the zip panel is revealed without animation and
     * recorded as current.
     */
    public void showLocationDialog()
    {
        currentRootView = R.id.intake_enter_zip_root;
        root.findViewById( R.id.intake_enter_zip_root ).setVisibility( View.VISIBLE );
    }

    /**
     * Publishes an already known location and moves on to the disclaimer.
     *
     * @param location            city and state text
     * @param zipcode             zip code of the location
     * @param fromCurrentLocation True if the location came from the device location
     */
    private void handleExistingLocation( String location,
                                         String zipcode,
                                         boolean fromCurrentLocation )
    {
        // Publishes without any country check, unlike handleAddress, then marks the location set
        // and flips to the disclaimer.
        IntakeFragmentEvents events = this.events;
        
        if ( events != null ) {
            events.setActiveLocation( location, zipcode, fromCurrentLocation );
        }

        isLocationSet = true;
        flipToDisclaimerFromCurrentView();
    }

    /**
     * A null address does nothing. A supported country publishes "locality, abbreviation", for
     * example Austin with abbreviation TX giving "Austin, TX". An unsupported country leaves the
     * user on the zip panel.
     */
    private void handleAddress( Address address,
                                boolean fromCurrentLocation )
    {
        String country;

        if ( address != null ) {
            country = address.getCountryCode();

            if ( WALocationManager.isSupportedCountry( country ) ) {
                String locality, adminArea;
                locality = address.getLocality();
                // The admin area name is converted through WAStateProvinceAbbreviation before
                // being joined with the locality.
                adminArea = WAStateProvinceAbbreviation.getAbbreviation( getActivity(),
                                                                         address.getAdminArea() );

                IntakeFragmentEvents events;
                events = this.events;
                if ( events != null ) {
                    events.setActiveLocation( locality + ", " + adminArea,
                                              address.getPostalCode(),
                                              fromCurrentLocation );
                }

                isLocationSet = true;
                flipToDisclaimerFromCurrentView();
            }
            else {
                // For an unsupported country the current-location button is hidden, so the user
                // can only type a location after closing the alert.
                currentRootView = R.id.intake_enter_zip_root;
                root.findViewById( R.id.intake_enter_zip_root ).setVisibility( View.VISIBLE );
                root.findViewById( R.id.intake_enter_zip_get_current ).setVisibility( View.GONE );
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder( getActivity() );
                String message;
                message = "We only support weather & allergy forecasts in the US & Canada \n at this time.";
                builder.setMessage( message );
                builder.setPositiveButton( "OK", null );
                builder.create().show();
            }
        }
    }

    private void configureEnterZipcodeEnter( View parent )
    {
        Button yes;
        yes = (Button)parent.findViewById( R.id.intake_enter_zip_yes );
        yes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // The keyboard is dismissed before searching so it does not cover the progress or
                // alert dialogs.
                dismissKeyboard();
                handleSearchUserInput();
            }
        } );
    }

    private void dismissKeyboard()
    {
        InputMethodManager imm;
        int flags;
        imm = (InputMethodManager)getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        flags = 0;
        // A flags value of 0 requests no special hiding behavior; the window token ties the
        // request to the search field's window.
        imm.hideSoftInputFromWindow( userSearch.getWindowToken(), flags );
    }

    /**
     * Same flip pattern as the survey flips. currentRootView is updated by onDisclaimerShown
     * afterward, not here.
     */
    private void flipToDisclaimerFromCurrentView()
    {
        View nextView;
        nextView = root.findViewById( R.id.intake_disclaimer_root );
        if ( currentRootView != 0 ) {
            View view;
            View index;
            Animation anim;
            view = root.findViewById( R.id.intake_root );
            index = root.findViewById( currentRootView );
            anim = new WAFlipAnimation( index, nextView, 700 );
            if ( index.getVisibility() == View.GONE ) {
                ((WAFlipAnimation)anim).reverse();
            }
            view.startAnimation( anim );
        }
        else {
            nextView.setVisibility( View.VISIBLE );
        }
        // Runs even when the flip was skipped, so the listener hears about the disclaimer in both
        // cases.
        onDisclaimerShown();
    }

    /**
     * The first survey screen comes after the disclaimer. onSurveyShown then records the panel, or
     * records the second screen instead if the first question is already marked done.
     */
    private void flipToSurveyFirstQuestionFromCurrentView()
    {
        View nextView;
        nextView = root.findViewById( R.id.intake_survey_0_root );
        if ( currentRootView != 0 ) {
            View view;
            View index;
            Animation anim;
            view = root.findViewById( R.id.intake_root );
            index = root.findViewById( currentRootView );
            anim = new WAFlipAnimation( index, nextView, 700 );
            if ( index.getVisibility() == View.GONE ) {
                ((WAFlipAnimation)anim).reverse();
            }
            view.startAnimation( anim );
        }
        else {
            nextView.setVisibility( View.VISIBLE );
        }
        onSurveyShown();
    }

    private void configureEnterZipcodeDescription( View parent )
    {
        Typeface typeface;
        typeface = WAFontManager.getLatoLight( getActivity() );
        ((TextView)parent.findViewById( R.id.intake_enter_zip_description )).setTypeface( typeface );
    }

    private void configureEnterZipcodeTitle( View parent )
    {
        Typeface typeface;
        TextView title;
        typeface = WAFontManager.getRobotoRegular( getActivity() );
        title = (TextView)parent.findViewById( R.id.intake_enter_zip_title );
        title.setTypeface( typeface );
        title.setTextSize( 18 );
    }

    /**
     * Acceptance is reported before the flip, so the listener hears it ahead of the survey shown
     * event fired by the flip.
     */
    private void disclaimerAccepted()
    {
        IntakeFragmentEvents events;
        events = this.events;
        if ( events != null ) {
            events.onDisclaimerAccepted();
        }
        flipToSurveyFirstQuestionFromCurrentView();
    }

    /**
     * Reached only from the clickable phrase in the survey disclaimers; the listener decides how
     * the policy is shown.
     */
    private void requestPrivacyPolicy()
    {
        IntakeFragmentEvents events;
        events = this.events;
        if ( events != null ) {
            events.requestPrivacyPolicy();
        }
    }

    /**
     * A plain adapter over a shared Question list. Item ids are simply positions, and selection
     * state lives in the Question objects, not in the rows.
     */
    private class SurveyQuestionListAdapater extends BaseAdapter
    {
        private List<Question> list;

        public SurveyQuestionListAdapater( List<Question> list )
        {
            this.list = list;
        }

        @Override
        public Object getItem( int position )
        {
            return list.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public View getView( int position,
                             View view,
                             ViewGroup parent )
        {
            LayoutInflater inflater;
            // Reuses a recycled row when one is offered. Inflating with a null parent means the
            // row's root layout parameters come from the list, not the XML.
            if ( view == null ) {
                inflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                view = inflater.inflate( R.layout.survey_row, null, false );
            }
            Question question;
            question = list.get( position );
            // Text and check are redrawn on every call, so a reused row never keeps a previous
            // item's check mark.
            configureText( view, question );
            configureCheck( view, question );
            return view;
        }

        /**
         * Sets the label text, black color and light font for one row.
         */
        private void configureText( View parent,
                                    Question question )
        {
            Typeface typeface;
            TextView text;
            text = (TextView)parent.findViewById( R.id.survey_row_text );
            text.setText( question.name );
            int color;
            color = Color.BLACK;
            text.setTextColor( color );
            typeface = WAFontManager.getLatoLight( getActivity() );
            text.setTypeface( typeface );
        }
    }

    /**
     * Mutable answer item; its isSelected flag is toggled in place by list taps and read by the
     * completion collectors.
     */
    private class Question
    {
        String name;
        boolean isSelected = false;

        public Question( String name )
        {
            this.name = name;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the check's space, so row text does not shift when an item
     * is toggled.
     */
    private void configureCheck( View row, Question question )
    {
        ImageView check;
        check = (ImageView)row.findViewById( R.id.survey_row_check );
        if ( question.isSelected ) {
            check.setVisibility( View.VISIBLE );
        }
        else {
            check.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Sets all four panels explicitly so only the disclaimer shows, whatever state the layout was
     * inflated with.
     */
    private void showDisclaimer()
    {
        root.findViewById( R.id.intake_enter_zip_root ).setVisibility( View.INVISIBLE );
        root.findViewById( R.id.intake_disclaimer_root ).setVisibility( View.VISIBLE );
        root.findViewById( R.id.intake_survey_0_root ).setVisibility( View.INVISIBLE );
        root.findViewById( R.id.intake_survey_1_root ).setVisibility( View.INVISIBLE );
    }

    private void showFirstScreen()
    {
        root.findViewById( R.id.intake_enter_zip_root ).setVisibility( View.INVISIBLE );
        root.findViewById( R.id.intake_disclaimer_root ).setVisibility( View.INVISIBLE );
        root.findViewById( R.id.intake_survey_0_root ).setVisibility( View.VISIBLE );
        root.findViewById( R.id.intake_survey_1_root ).setVisibility( View.INVISIBLE );
    }

    private void showSecondScreen()
    {
        root.findViewById( R.id.intake_enter_zip_root ).setVisibility( View.INVISIBLE );
        root.findViewById( R.id.intake_disclaimer_root ).setVisibility( View.INVISIBLE );
        root.findViewById( R.id.intake_survey_0_root ).setVisibility( View.INVISIBLE );
        root.findViewById( R.id.intake_survey_1_root ).setVisibility( View.VISIBLE );

        // Hides both the question text and its answer block, leaving the rest of the second screen
        // visible.
        if ( isSecondSurveyQuestionCompleted ) {
            // Second question already answered, hide it
            root.findViewById( R.id.intake_survey_1_question ).setVisibility( View.GONE );
            root.findViewById( R.id.intake_survey_1_question_root ).setVisibility( View.GONE );
        }
    }

    /**
     * Reports the yes/no answer, then the third list, then done, all in that order. With no
     * listener nothing is reported, and pressing done again repeats all three.
     */
    private void onSurveyCompleted()
    {
        IntakeFragmentEvents events;
        events = this.events;
        if ( events != null ) {
            events.onSurveySecondQuestionCompleted( secondQuestionResult );
            onThirdQuestionCompleted();
            events.onSurveyDone();
        }
    }

    private void onThirdQuestionCompleted()
    {
        Set<String> items;
        items = new HashSet<>();
        // Gathers selected names from the second screen's list; an empty set means nothing was
        // picked.
        for ( Question question : thirdQuestionList ) {
            if ( question.isSelected ) {
                items.add( question.name );
            }
        }

        // Reads the field directly; its only caller has already checked it for null.
        events.onSurveyThirdQuestionCompleted( items );
    }

    /**
     * Must call this or onSurveyFirstQuestionCompleted will not be called
     */
    public void setFragmentEvents( IntakeFragmentEvents events )
    {
        // Stores the reference only. Passing null silences all callbacks while the screens keep
        // working.
        this.events = events;
    }

    public void setShouldStartOnDisclaimer( boolean value )
    {
        shouldStartOnDisclaimer = value;
    }

    public void setShouldStartOnSurvey( boolean value )
    {
        shouldStartOnSurvey = value;
    }

    /**
     * Only affects which survey screen the next onCreateView restores.
     */
    public void setSurveyQuestionOneCompleted( boolean completed )
    {
        isFirstSurveyQuestionCompleted = completed;
    }

    public void setSurveyQuestionTwoCompleted( boolean completed )
    {
        isSecondSurveyQuestionCompleted = completed;
    }

    /**
     * Passing null resets the yes/no question to unanswered; the value is drawn when the second
     * question is configured.
     */
    public void setSurveyQuestionTwoResult( Boolean isAllergySufferer )
    {
        secondQuestionResult = isAllergySufferer;
    }

   

    /**
     * Callbacks through which the fragment reports its progress and asks its host for help. Each
     * one is called on the main thread from view handlers or from search results observed there.
     */
    public interface IntakeFragmentEvents {
        void setActiveLocation( String location, String zipCode, boolean fromCurrentLocation );
        void onDisclaimerShown();
        void onDisclaimerAccepted();

        /**
         * Called after first survey question has been completed, applies to "Skip"
         * transitions as well
         */
        void onSurveyFirstQuestionCompleted( Set<String> answers );
        /**
         * The runnable repeats the search attempt when run, so the host can offer a retry after
         * connectivity returns.
         */
        void requestNoNetwork( Runnable callback );
        void requestEnableLocationDialog();
        void onSurveyFirstScreenShown();
        void onSurveySecondScreenShown();
        void requestPrivacyPolicy();
        /**
         * May receive null when the yes/no question was never answered.
         */
        void onSurveySecondQuestionCompleted( Boolean answer);
        void onSurveyThirdQuestionCompleted( Set<String> answers );
        void onSurveyDone();
    }
}
