/*
 * Asks the user for their own phone number and saves it before the main screen opens. The country
 * picker and the number field are bound in onCreate and linked there. A tap on OK is accepted only
 * when the combined number is valid.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;

public class InputOwnNumberActivity extends AppCompatActivity {

  @BindView(R.id.et_input_phone)
  EditText mEtInputPhone;
  @BindView(R.id.ccp)
  CountryCodePicker mCountryCodePicker;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.input_own_number_activity);
    ButterKnife.bind(this);
    // Linking the field lets the picker validate and format the country code and the typed digits
    // together, which isValidFullNumber and getFullNumberWithPlus rely on.
    mCountryCodePicker.registerCarrierNumberEditText(mEtInputPhone);
  }

  public void onOkClick(View v) {
    // An invalid number leaves the screen as it is and gives no message. A valid one is stored
    // with its leading plus, and finish() removes this screen from the back stack.
    if (mCountryCodePicker.isValidFullNumber()) {
      UserStore.getInstance().setOwnNumber(mCountryCodePicker.getFullNumberWithPlus());
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }
}
