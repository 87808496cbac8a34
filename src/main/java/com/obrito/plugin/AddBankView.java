/*
 * Builds the add-bank-account form: it inflates the layout, styles it from a StyleService, and
 * installs a validator on each of the four text inputs. Each input also reports text changes to
 * one shared watcher, and every change recomputes whether the done button is enabled from the
 * validity of all four inputs. Focus changes show the check image, except for the nickname field.
 * Account-type taps and done clicks go to the BankEditPresenter listener when one is set.
 * saveValues and restoreValues copy the four field texts to and from the values list.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;

public class AddBankView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener
{
  public BankEditPresenter listener;
  public LinearLayout cardLayout;
  public ImageView checkImageView;
  public TextView titleView;
  public SyfEditText routingInput;
  public SyfEditText accountInput;
  public SyfEditText confirmInput;
  public SyfEditText nickNameInput;
  public TextView legalTextView;
  public AppCompatButton doneButton;
  public RadioGroup accountTypeGroup;
  public TextView bankTypeView;
  public RadioButton checkingButton;
  public RadioButton savingsButton;
  public View backgroundView;
  /**
   * Holds the four field texts in the order routing, account, confirm, nickname; restoreValues
   * only uses it when it has exactly four entries.
   */
  public ArrayList values = new ArrayList();
  public TextWatcher formWatcher;

  public AddBankView( Context context)
  {
    super( context);
    inflateLayout( context);
  }

  /**
   * Runs from the constructor; every view field stays null until it is found here in the inflated
   * layout, so the other methods depend on this having run.
   */
  public final void inflateLayout( Context context)
  {
    LayoutInflater inflater = LayoutInflater.from( context);
    // Passing true attaches the inflated layout as children of this view, which is why the
    // findViewById calls below succeed.
    inflater.inflate( R.layout.sypi_payment_addbank, this, true);

    backgroundView = findViewById( R.id.addBankBackground);
    cardLayout = findViewById( R.id.bankAccountDetailsCard);
    checkImageView = findViewById( R.id.addBankCheckImage);
    titleView = findViewById( R.id.bankAccountDetailsHeader);
    routingInput = findViewById( R.id.etRoutingNumber);
    accountInput = findViewById( R.id.etAccountNumber);
    confirmInput = findViewById( R.id.etConfirmAccountNumber);
    nickNameInput = findViewById( R.id.etNickname);
    legalTextView = findViewById( R.id.tvLegalText);
    doneButton = findViewById( R.id.btnDone);
    bankTypeView = findViewById( R.id.tvBankAccountType);
    accountTypeGroup = findViewById( R.id.rgAccountType);
    checkingButton = findViewById( R.id.rbChecking);
    savingsButton = findViewById( R.id.rbSavings);

    doneButton.setOnClickListener( this);
    // Checked-change events only drive tracking in onAccountTypeChanged; the chosen type is read
    // later by getBankAccountType.
    accountTypeGroup.setOnCheckedChangeListener( this::onAccountTypeChanged);

  }

  public void bindContent( StyleService styles)
  {
    // Does nothing unless both the style service and its palette exist, so with a null argument
    // the fields get no styling, radio labels or validators.
    if( styles != null && styles.getPalette() != null)
    {
      // The check image starts hidden and is only shown later by onFocusChange.
      checkImageView.setVisibility( GONE);
      String imageDescription = getResources().getString(R.string.sypi_add_bank_check_image_description);
      checkImageView.setContentDescription(imageDescription);

      styles.getPalette().setPageBackground( backgroundView);
      styles.getPalette().setSurfaceBackground( cardLayout);

      // Each style is found under the path payment/editBanks/addBank/<key> and applied to the
      // matching view.
      styles.getRef( "payment", "editBanks", "addBank", "header").applyText( titleView);
      styles.getRef( "payment", "editBanks", "addBank", "routingNumberPlaceholder"
                     ).applyEditStyle( routingInput );
      styles.getRef( "payment", "editBanks", "addBank", "accountNumberPlaceholder"
                     ).applyEditStyle( accountInput );
      styles.getRef( "payment", "editBanks", "addBank", "confirmAccountNumberPlaceholder"
                     ).applyEditStyle( confirmInput );
      styles.getRef( "payment", "editBanks", "addBank", "nicknamePlaceholder"
                     ).applyEditStyle( nickNameInput );
      styles.getRef( "payment", "editBanks", "addBank", "legalText"
                     ).applyText( legalTextView );
      styles.getRef( "payment", "editBanks", "addBank", "doneButton"
                     ).applyButtonPrimary( doneButton );
      styles.getRef( "payment", "editBanks", "addBank", "bankTypeTitle"
                     ).applyText( bankTypeView );

      // The radio button labels come from style values, replacing whatever text the layout set.
      String checkingText = styles.getRef( "payment", "editBanks", "addBank",
                                             "bankTypeChecking" ).getValue();
      String savingsText = styles.getRef( "payment", "editBanks", "addBank", "bankTypeSavings"
                                          ).getValue();
      checkingButton.setText( checkingText );
      savingsButton.setText( savingsText );

      styles.getPalette().tintCompoundButton( checkingButton );
      styles.getPalette().tintCompoundButton( savingsButton );

      // One AddBankStrings built from the same styles supplies descriptions, errors, regexes and
      // maximum lengths to all four setup calls.
      AddBankStrings strings = new AddBankStrings( styles );

      setupRoutingInput( routingInput, strings );
      setupConfirmInput( accountInput, strings );// validated against the confirm field
      setupAccountInput( confirmInput, strings ); // validated against the account field
      setupNicknameInput( nickNameInput, strings );
    }
  }

  /**
   * Installs the routing validator, the focus listener, the shared form watcher and the routing
   * maximum length on the given field.
   */
  public void setupRoutingInput( SyfEditText input, AddBankStrings strings)
  {
    input.createValidator( strings.getRoutingNumberDescription(),
                           strings.getRoutingNumberError(),
                           strings.getRoutingNumberRegex() );
    input.setOnFocusChangeListener( this );
    input.addTextWatcher( getFormValidator() );
    input.setInputLength( strings.getRoutingNumberMaxLength() );
  }

  /**
   * Gives the field it receives the account-number description, error and regex, and links
   * confirmInput as its dependent field; bindContent passes accountInput here.
   */
  public void setupConfirmInput( SyfEditText input, AddBankStrings strings)
  {
    input.createValidator( strings.getAccountNumberDescription(),
                           strings.getAccountNumberError(),
                           strings.getAccountNumberRegex() ).setDependentField( confirmInput );

    input.setOnFocusChangeListener( this );
    input.addTextWatcher( getFormValidator() );
    input.setInputLength( strings.getAccountNumberMaxLength() );
  }

  /**
   * Gives the field it receives the confirm-number texts and the regex from
   * getAccountNumberRegexCopy, and sets accountInput as the field it must match; bindContent
   * passes confirmInput here. It uses the same maximum length as the account number.
   */
  public void setupAccountInput( SyfEditText input, AddBankStrings strings)
  {
    input.createValidator( strings.getConfirmAccountNumberDescription(),
                           strings.getConfirmAccountNumberError(),
                           strings.getAccountNumberRegexCopy() ).setMatchField( accountInput );

    input.setOnFocusChangeListener( this );
    input.addTextWatcher( getFormValidator() );
    input.setInputLength( strings.getAccountNumberMaxLength() );
  }

  /**
   * The ".*" pattern matches any single-line text, so the regex rejects no nickname; unlike the
   * other setups, no input length is set.
   */
  public void setupNicknameInput( SyfEditText input, AddBankStrings strings)
  {
    input.setOnFocusChangeListener( this);
    input.createValidator( strings.getNicknameDescription(),
                           strings.getNicknameError(),
                           ".*");
    input.addTextWatcher( getFormValidator());
  }

  public ArrayList<String> getValues()
  {
    return values;
  }

  public void setValues(ArrayList<String> values)
  {
    this.values = values;
  }

  /**
   * Any checked id other than the savings button, including -1 when nothing is checked, gives
   * "CHECKING".
   */
  public String getBankAccountType()
  {
    String accountType = accountTypeGroup.getCheckedRadioButtonId() == R.id.rbSavings
            ? "SAVINGS"
            : "CHECKING";
    return accountType;
  }

  public String getRoutingNumber()
  {
    return routingInput.getTextAsString();
  }

  public String getAccountNumber()
  {
    return accountInput.getTextAsString();
  }

  public String getNickName()
  {
    return nickNameInput.getTextAsString();
  }

  public String getAccountConfirmNumber()
  {
    return confirmInput.getTextAsString();
  }

  /**
   * Created once and then reused, so all four inputs share the same watcher, and a change in any
   * of them reruns updateSubmitState.
   */
  public TextWatcher getFormValidator()
  {
    if( formWatcher == null)
    {
      formWatcher = new SimpleTextWatcher()
        {
          @Override
          public void onTextChanged( CharSequence s, int start, int before, int count)
          {
            updateSubmitState();
          }
        };
    }
    return formWatcher;
  }

  /**
   * Used for tracking only, and does nothing without a listener; any id other than savings,
   * including -1 after the check is cleared, is tracked as a checking tap.
   */
  public final void onAccountTypeChanged( RadioGroup group, int checkedId)
  {
    if( listener != null )
    {
      if( R.id.rbSavings == checkedId )
      {
        listener.trackSavingsTypeTap();
      }
      else
      {
        listener.trackCheckingTypeTap();
      }
    }
  }

  @Override
  public void onClick( View view)
  {
    // Only the done button registers this listener, and the view comparison still ignores clicks
    // from anything else.
    if( listener != null)
    {
      if( view == doneButton)
      {
        listener.onDoneClicked();
      }
    }
  }

  public void setListener( BankEditPresenter bankEditPresenter)
  {
    listener = bankEditPresenter;
  }

  /**
   * The image shows while the routing, account or confirm input has focus. It hides on focus loss,
   * or when the focused view equals the nickname's inner EditText.
   */
  @Override
  public void onFocusChange( View view, boolean hasFocus)
  {
    setCheckImageVisible( hasFocus && view != nickNameInput.getEditText());
  }

  public void setCheckImageVisible( boolean visible)
  {
    checkImageView.setVisibility( visible ? VISIBLE : GONE);
  }

  /**
   * Enabled only when all four inputs report valid; the shared watcher calls this after every text
   * change.
   */
  public void updateSubmitState()
  {
    doneButton.setEnabled( routingInput.isValid() && accountInput.isValid()
                           && confirmInput.isValid() && nickNameInput.isValid());
  }

  /**
   * Writes back the list from saveValues, indexes 0 to 3 in routing, account, confirm, nickname
   * order; a null list or one of any other size is ignored. Each setText can fire the shared
   * watcher, which updates the done button.
   */
  public void restoreValues()
  {
    if( values != null && values.size() == 4)
    {
      routingInput.setText( ( CharSequence) values.get( 0));
      accountInput.setText( ( CharSequence) values.get( 1));
      confirmInput.setText( ( CharSequence) values.get( 2));
      nickNameInput.setText( ( CharSequence) values.get( 3));
    }
  }

  /**
   * Replaces the values list with a new one, so a list obtained earlier from getValues keeps its
   * old contents.
   */
  public void saveValues()
  {
    ArrayList<String> values = new ArrayList<>();
    values.add( getRoutingNumber());
    values.add( getAccountNumber());
    values.add( getAccountConfirmNumber());
    values.add( getNickName());
    this.setValues( values);
  }

}
