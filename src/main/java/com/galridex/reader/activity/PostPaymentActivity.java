package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;

/**
 * Where a paid checkout lands: shows the gateway's success message (MESSAGE) and the order id
 * (ORDER_ID); OK goes back to the home.
 */
public class PostPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_payment);
        ((TextView) findViewById(R.id.post_payment_message)).setText(getIntent().getStringExtra("MESSAGE"));
        ((TextView) findViewById(R.id.post_payment_order_id))
                .setText(getString(R.string.order_id_label, getIntent().getStringExtra("ORDER_ID")));
        findViewById(R.id.post_payment_done).setOnClickListener(v -> {
            startActivity(new Intent(this, HomeScreenActivityDemo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
