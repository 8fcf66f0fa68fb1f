/*
 * Shows a dialog with a caller-supplied title and two buttons. Cancel reports onNegativeClick and
 * the dismiss button reports onPostiveClick to the optional OnActionListener, then each closes the
 * dialog.
 */
package com.pririvo.mvp.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrinor.filemanager.R;

public class CloseHomeCardDialog extends BaseDialog {


 public String title = "";

 public OnActionListener listener;
 public TextView cancel, dismiss, textView;

 public CloseHomeCardDialog(Context context, String title) {
     super(context);
     this.title = title;
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(com.valrinor.filemanager.R.layout.dialog_close_home_card);
     // Must follow setContentView, because initView looks up views in the inflated layout.
     initView();
 }

 private void initView() {
     textView = findViewById(R.id.title);
     textView.setText(title);
     cancel = findViewById(com.valrinor.filemanager.R.id.cancel);
     dismiss = findViewById(com.valrinor.filemanager.R.id.dismiss);

     cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // The listener is read at click time, so it may be set before or after the dialog is
             // shown; a null listener only closes the dialog.
             if (listener != null) {
                 listener.onNegativeClick();
             }
             dismiss();
         }
     });


     dismiss.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             if (listener != null) {
                 listener.onPostiveClick();
             }
             dismiss();
         }
     });


 }
 /**
  * Replaces any earlier listener; passing null stops callbacks while keeping the close behaviour.
  */
 public void setListener(OnActionListener listener) {
     this.listener = listener;
 }
}
