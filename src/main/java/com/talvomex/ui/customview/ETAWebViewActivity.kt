/*
 * Loads the web page whose address arrives in the intent's "url" extra into a JavaScript-enabled
 * WebView, keeps any link navigation inside that view, and covers loading with a blocking progress
 * dialog. The activity also implements the splash view contract: it swaps a loading wheel for
 * login and signup buttons, opens home and closes itself, or sends the user to the store and
 * re-runs the presenter's init when the store returns.
 */
package com.talvomex.ui.customview

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import com.talvomex.R
import com.talvomex.ui.base.BaseActivity
import com.talvomex.ui.home.HomeActivity
import com.talvomex.ui.login.LoginActivity
import com.talvomex.ui.register.RegisterActivity
import com.talvomex.ui.splash.SplashInterface
import com.talvomex.util.AppConstants

class ETAWebViewActivity : BaseActivity(), SplashInterface.View, View.OnClickListener {

    private lateinit var mPresenter: SplashInterface.PresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eta_webview)

        // The extra is required; launching without "url" throws at the non-null assertion before
        // any page loads.
        val webviewLink = intent.getStringExtra("url")!!
        val webview = findViewById<WebView>(R.id.webView)
        webview.apply {
            getSettings().javaScriptEnabled = true
        }

        // The dialog cannot be cancelled, so the user waits until the progress callback below
        // dismisses it.
        var progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)
        webview.webViewClient = object : WebViewClient() {
            // Loading the URL into the same view and returning true keeps navigation inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url!!)
                return true
            }
        }
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Every progress value below 100, such as 40, shows the dialog, and only exactly
                // 100 dismisses it, so it stays up until a load finishes.
                if (newProgress < 100)
                    progressDialog.show()
                if (newProgress == 100)
                    progressDialog.dismiss()
            }
        }
        webview.loadUrl(webviewLink)
    }

    fun setListeners() {
        val loginBtn = findViewById<Button>(R.id.splash_btn_login)
        loginBtn.setOnClickListener(this)

        val signupBtn = findViewById<Button>(R.id.splash_btn_signup)
        signupBtn.setOnClickListener(this)
    }

    override fun showLoginScreen() {
        findViewById<ProgressWheel>(R.id.splash_pw_loading).apply {
            stopSpinning()
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.splash_ll_buttons).apply {
            visibility = View.VISIBLE
        }
    }

    override fun showHomeScreen() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * If no app handles the market URI, the start call throws and the same intent is retried with
     * the web link under the same request code.
     */
    override fun openPlayStore(packageName: String, link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=$packageName")
        try {
            startActivityForResult(intent, AppConstants.REQUEST_CODE_PLAY_STORE)
        } catch (e: Exception) {
            intent.data = Uri.parse(link)
            startActivityForResult(intent, AppConstants.REQUEST_CODE_PLAY_STORE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstants.REQUEST_CODE_PLAY_STORE) {
            mPresenter.init()
        }
    }

    /**
     * Login and signup open on top of this activity without finishing it, so back returns here.
     */
    override fun onClick(v: View?) {
        v?.run {
            if (id == com.agent.talvomex.R.id.splash_btn_login) {
                startActivity(Intent(this@ETAWebViewActivity, LoginActivity::class.java))
            } else if (id == com.agent.talvomex.R.id.splash_btn_signup) {
                startActivity(Intent(this@ETAWebViewActivity, RegisterActivity::class.java))
            }
        }
    }
}
