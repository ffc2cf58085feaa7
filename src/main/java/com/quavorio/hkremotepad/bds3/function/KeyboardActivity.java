/*
 * Forwards text typed into an input box to the device as keyboard commands through CommandManager.
 * Each inserted character is sent on its own, the delete key sends "del" and the IME done action
 * sends "done". The soft keyboard is toggled 500 ms after start through a delayed handler message.
 */
package com.quavorio.hkremotepad.bds3.function;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.command.CommandManager;

public class KeyboardActivity extends Activity implements View.OnClickListener {

	private EditText mEditText;
	private Button mCleanButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bds3_keyboard);
		// Puts the window at the top of the screen.
		getWindow().setGravity(Gravity.TOP);
		initView();
		// initParam runs before initListener, so clearing the text here sends nothing.
		initParam();
		initListener();
	}

	private void initView() {
		mEditText = findViewById(R.id.keyboard_edittext);
		mCleanButton = findViewById(R.id.keyboard_cancel);
	}

	private void initParam() {
		mEditText.setText("");
		mEditText.requestFocus();
		// Message 0 toggles the soft keyboard half a second later, once the field holds focus.
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	private void initListener() {
		mCleanButton.setOnClickListener(this);
		
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setOnEditorActionListener(mEditorActionListener);
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(  
			Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// start and count give the inserted range. A pure deletion has count 0 and sends
			// nothing, because deletes go through onKeyDown instead.
			processMessage(s.toString(), start, count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				Log.e("eric", "..------------------.........");
				sendDoneCommand();
			}
			// Returning false lets the editor's default done handling run as well.
			return false;
		}
	};

	/**
	 * Example: typing c after ab gives abc with start 2 and count 1, so only c is sent. Pasting xy
	 * at the front of ab gives start 0 and count 2, so x and then y are sent. Replacing a
	 * selection sends only the new characters.
	 */
	private void processMessage(String message, int start, int count) {
		if (count > 0) {
			char[] messages = getChar(message, start, count);
			for (int i = 0; i < messages.length; i++) {
				sendCommand(messages[i]);
			}
		}
	}

	private void sendCommand(char c) {
		Log.e("eric", "send command : " + c);
		CommandManager.getInstance(this).sendKeyboard(c + "");
	}

	/**
	 * Returns null for count 0, but processMessage never calls it with that value.
	 */
	private char[] getChar(String message, int start, int count) {
		if (count > 0) {
			// only the characters that were just inserted
			message = message.substring(start, start + count);
			return message.toCharArray();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keyboard_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("eric", "..............................0");
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			Log.e("eric", "..............................");
			sendDelCommand();
		}
		// The key is still passed on, so the default handling follows the del command.
		return super.onKeyDown(keyCode, event);
	}
	
	private void sendDoneCommand() {
		Log.e("eric", "send command : " + "done");
		CommandManager.getInstance(this).sendKeyboard("done");
	}
	
	private void sendDelCommand() {
		Log.e("eric", "send command : " + "del");
		CommandManager.getInstance(this).sendKeyboard("del");
	}
}
