/*
 * Shows a menu screen whose title joins a looked-up string with the display name stored in
 * Preferences, plus five buttons that each lead to another screen. Each button's listener writes a
 * screen key into selectedScreen and then passes it to navigateTo, which hands it to the hosting
 * GeralActivity. Views are inflated in onCreateView and bound to fields in onActivityCreated;
 * onResume then shows the content layout and sets the badge from Notification's unhandled state.
 * Below API 31 the primary button first checks a runtime permission and, if it is denied, asks the
 * activity to request it instead of navigating.
 */
package app.certificate;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;

import androidx.core.content.ContextCompat;
import prefs.Preferences;
import util.StringLookup;

public class MenuFragment extends Fragment {
  /** fields */
  private int storagePermission;
  /**
   * Holds the key of the screen most recently chosen; every listener writes it and then reads it
   * back straight away through navigateTo.
   */
  private String selectedScreen;
  private RelativeLayout contentLayout;
  private TextView titleView;

  /** buttons */
  private Button primaryButton, secondaryButton, thirdButton, cancelButton, fourthButton;
  private ImageView badgeImage;

  private final int mode = 1;

  public MenuFragment() {}

  /**
   * Static accessors for storagePermission and selectedScreen, used by the anonymous listeners
   * below.
   */
  static int getStoragePermission(MenuFragment fragment) {
    return fragment.storagePermission;
  }

  static String getSelectedScreen(MenuFragment fragment) {
    return fragment.selectedScreen;
  }

  static void setStoragePermission(MenuFragment fragment, int state) {
    fragment.storagePermission = state;
  }

  static void setSelectedScreen(MenuFragment fragment, String screen) {
    fragment.selectedScreen = screen;
  }

  /**
   * The badge is re-evaluated on every resume, so notifications handled elsewhere are reflected
   * when the user returns here; contentLayout and badgeImage must already be bound by
   * onActivityCreated.
   */
  @Override
  public void onResume() {
    super.onResume();
    contentLayout.setVisibility(View.VISIBLE);

    if (Notification.hasUnhandledNotifications()) {
      badgeImage.setVisibility(View.VISIBLE);
    } else {
      badgeImage.setVisibility(View.GONE);
    }
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * The cast requires the host to be a GeralActivity, and getActivity must be non-null, so this
   * can only be called while the fragment is attached.
   */
  public void navigateTo(String target) {
    /** delegate navigation to the main activity */
    ((GeralActivity) getActivity()).openScreen(target);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    titleView = requireView().findViewById(R.id.menu_text_certificados);

    // The title is the looked-up prefix followed directly by the display name held in the
    // Preferences singleton.
    titleView.setText(StringLookup.get("", "") + Preferences.getInstance(getActivity()).getDisplayName());
    contentLayout = (RelativeLayout) requireView().findViewById(R.id.layout_content);
    primaryButton = (Button) requireView().findViewById(R.id.primary_option_button);
    primaryButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            // Below API 31 the permission state is read first; ContextCompat.checkSelfPermission
            // returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the value is stored and
            // then compared.
            if (Build.VERSION.SDK_INT < 31) {
              setStoragePermission(
                  MenuFragment.this,
                  ContextCompat.checkSelfPermission(
                      MenuFragment.this.getActivity(),
                      StringLookup.get("", "")));

              // A negative result means the permission was not granted: the activity's legacy
              // request is started and no navigation happens, so the user has to tap again after
              // granting.
              if (getStoragePermission(MenuFragment.this) < 0) {
                ((GeralActivity) getActivity()).requestLegacyStoragePermission();
              } else {
                setSelectedScreen(
                    MenuFragment.this,
                    StringLookup.get("", ""));
                navigateTo(getSelectedScreen(MenuFragment.this));
              }
            } else {
              // From API 31 on, navigation happens with no permission check.
              setSelectedScreen(
                  MenuFragment.this,
                  StringLookup.get("", ""));
              navigateTo(getSelectedScreen(MenuFragment.this));
            }
          }
        });

    secondaryButton = (Button) requireView().findViewById(R.id.secondary_option_button);
    secondaryButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            setSelectedScreen(
                MenuFragment.this, StringLookup.get("", ""));
            navigateTo(getSelectedScreen(MenuFragment.this));
          }
        });
    thirdButton = (Button) requireView().findViewById(R.id.third_option_button);
    thirdButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            setSelectedScreen(
                MenuFragment.this, StringLookup.get("", ""));
            navigateTo(getSelectedScreen(MenuFragment.this));
          }
        });

    fourthButton = (Button) requireView().findViewById(R.id.fourth_option_button);
    fourthButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            setSelectedScreen(
                MenuFragment.this, StringLookup.get("", ""));
            navigateTo(getSelectedScreen(MenuFragment.this));
          }
        });

    /** bind ImageView */
    badgeImage = (ImageView) requireView().findViewById(R.id.img_badge);

    // The cancel button navigates the same way as the option buttons, only with its own screen
    // key.
    cancelButton = (Button) requireView().findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            setSelectedScreen(
                MenuFragment.this, StringLookup.get("", ""));
            navigateTo(getSelectedScreen(MenuFragment.this));
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated without being attached to the container; onActivityCreated later finds
    // every widget through requireView.
    return inflater.inflate(R.layout.fragment_menu, container, false);
  }
}
