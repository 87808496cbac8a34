/*
 * Runs the user-id lookup flow on top of FlowBase. It builds eligibility requests, assembles the
 * form's labels and validation settings from the host's style service, and hands results to the
 * UserIdLookupController taken from the PlugInManager. The constructor stores three step titles on
 * that controller, and getSteps reads them back. A response is accepted only when its JSON has a
 * non-empty user_id, which is passed to the controller; any other response shows a generic error
 * dialog. Completion and the CVV and SSN verification steps are delegated to the same controller.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.otp.OtpCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow that looks up a user's id
 */
public class LookupUserStep extends FlowBase
{
  /**
   * The plug-in manager's link handler; it holds the step titles and receives the retrieved user
   * id.
   */
  public final UserIdLookupController fieldStore;

  /**
   * Builds an eligibility request from account and zip, taking the two values in that order.
   */
  @Override
  public SypiRequest buildRequest( String param1, String param2)
  {
    return LookupRequests.eligibilityByAccountAndZip( param1,
                                                      param2);
  }

  /**
   * Builds an eligibility request by account and date of birth; the second argument goes to the
   * date-of-birth variant unchanged.
   */
  @Override
  public SypiRequest buildAccountRequest( String account, String ssn)
  {
    return LookupRequests.eligibilityByAccountAndDob( account,
                                                      ssn);
  }

  /**
   * Labels come in three variants read from sibling style paths: the plain eligibility keys, the
   * "international" keys, and keys with an empty segment in that position. Some setters take the
   * resolved string, others the style reference itself.
   */
  @Override
  public StepScreen.StepScreenLabels buildFormConfig()
  {
    StyleService styles = host.getProfileFlow();
    StepScreen.StepScreenLabels contentLabels = new StepScreen.StepScreenLabels();

    contentLabels.setFieldError( styles.getRef( "lookupUserId", "eligibility", "fieldError"
                                                ).getValue() );
    contentLabels.setFieldDescription( styles.getRef( "lookupUserId", "eligibility",
                                                        "fieldDescription" ).getValue() );
    contentLabels.setInternationalFieldError( styles.getRef( "lookupUserId", "eligibility",
                                                               "international", "fieldError"
                                                              ).getValue() );
    contentLabels.setInternationalFieldDescription( styles.getRef( "lookupUserId", "eligibility",
                                                                     "international",
                                                                     "fieldDescription" ).getValue()
                                                  );
    contentLabels.setEmptyFieldError( styles.getRef( "lookupUserId", "eligibility", "",
                                                       "fieldError" ).getValue() );
    contentLabels.setEmptyFieldDescription( styles.getRef( "lookupUserId", "eligibility", "",
                                                             "fieldDescription" ).getValue() );

    contentLabels.setTitle( styles.getRef( "lookupUserId", "eligibility", "title" ) );
    contentLabels.setFieldPlaceholder( styles.getRef( "lookupUserId", "eligibility",
                                                        "fieldPlaceholder" ) );

    contentLabels.setContinueButton( styles.getRef( "lookupUserId", "eligibility",
                                                      "continueButton" ) );
    contentLabels.setCancelButton( styles.getRef( "lookupUserId", "eligibility",
                                                    "cancelButton" ) );

    contentLabels.setEmptyFieldPlaceholder( styles.getRef( "lookupUserId", "eligibility", "",
                                                             "fieldPlaceholder" ) );
    contentLabels.setInternationalFieldPlaceholder( styles.getRef( "lookupUserId", "eligibility",
                                                                     "international",
                                                                     "fieldPlaceholder" ) );

    contentLabels.setInternationalSubTitle( styles.getRef( "lookupUserId", "eligibility",
                                                             "international", "subTitle" ) );
    contentLabels.setInternationalRegionButton( styles.getRef( "lookupUserId", "eligibility",
                                                                 "international", "regionButton" )
                                              );
    contentLabels.setEmptySubTitle( styles.getRef( "lookupUserId", "eligibility", "", "subTitle"
                                                   ) );
    contentLabels.setEmptyRegionButton( styles.getRef( "lookupUserId", "eligibility", "",
                                                         "regionButton" ) );
    contentLabels.setHeaderTitle(styles.getRef("lookupUserId", "header", "screenTitle"));
    // International mode is off when the lookupUserIdRegion flag is absent; the input regex and
    // maximum length reuse the card-number validation settings.
    contentLabels.setInternationalEnabled( styles.getConfigReader().getFlag( "lookupUserIdRegion",
                                                                         false ) );
    contentLabels.setRegexPattern( styles.getConfigReader().getString( "validation", "cardNumber",
                                                                     "regex" ) );
    contentLabels.setMaxCharacters( styles.getConfigReader().getInt( "validation", "cardNumber",
                                                                   "maxCharacters" ) );

    return contentLabels;
  }

  @Override
  public List getSteps()
  {
    return fieldStore.getResults();
  }

  @Override
  public void onCompleted()
  {
    fieldStore.startLoginFlow();
  }

  @Override
  public void openCvvVerification()
  {
    fieldStore.startCvvVerification();
  }

  @Override
  public void openSsnVerification()
  {
    fieldStore.startSsnVerification();
  }

  /**
   * The titles are stored in the order eligibility, verification, login, and getSteps returns them
   * in that order.
   */
  public LookupUserStep( PlugInManager other)
  {
    super( other);
    fieldStore = other.getLinkHandler();
    StyleService styleService = other.getProfileFlow();
    List labels = new ArrayList();
    labels.add( styleService.getRef("lookupUserId", "header", "stepEligibility").getValue());
    labels.add( styleService.getRef("lookupUserId", "header", "stepVerification").getValue());
    labels.add( styleService.getRef("lookupUserId", "header", "stepLogin").getValue());
    fieldStore.setResults(labels);
  }

  @Override
  public StepScreen createView2( Context context)
  {
    return new LookupUserScreen( context);
  }

  @Override
  public OtpCallbacks.OtpFlowType getFlowType()
  {
    return OtpCallbacks.OtpFlowType.LOOKUP_USER;
  }

  /**
   * For example, {"user_id":"abc"} is handled; a missing or empty user_id gives false.
   */
  @Override
  public boolean isHandledByFlow( ApiResponse response)
  {
    return !TextUtils.isEmpty( JsonTool.getStringOrEmpty( response.getRawJson(), "user_id"));
  }

  @Override
  public void handleResponse( ApiResponse response)
  {
    if( this.isHandledByFlow( response))
    {
      String userId = JsonTool.getStringOrEmpty( response.getRawJson(), "user_id");
      fieldStore.onUserIdRetrieved( userId);
    }
    else
    {
      ErrorDialogs.showGenericError( host.getEventTracker(), getFlowName() );
    }
  }

  /**
   * Also used as the error dialog's tracking label in handleResponse.
   */
  @Override
  public String getFlowName() {
    return "lookup userid";
  }
}
