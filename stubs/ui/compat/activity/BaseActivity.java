// Stands in for the maker's base library activity that SplashActivity extends.
package ui.compat.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
