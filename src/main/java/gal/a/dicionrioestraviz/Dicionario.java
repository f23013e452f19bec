/*
 * Shows the estraviz.org site in a WebView and keeps browsing there. Links whose host ends in
 * estraviz.org load in place; any other link first asks for confirmation and, if accepted, is
 * handed to another app. A failed main-page load blanks the view and offers a retry that reloads
 * the home page. The nav field is assigned in onCreate and read by the retry button and
 * onBackPressed.
 */
package gal.a.dicionrioestraviz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Dicionario extends AppCompatActivity {
    public WebView nav;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dicionario);
        this.nav = findViewById(R.id.navegador);
        WebSettings webSetting = nav.getSettings();
        webSetting.setJavaScriptEnabled(true);
        nav.loadUrl("https://estraviz.org");
        nav.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                String host = Uri.parse(url).getHost();
                if (host == null || !host.endsWith("estraviz.org")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Dicionario.this).create();
                    alertDialog.setTitle("Está a sair do Estraviz");
                    alertDialog.setMessage("Deseja continuar?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sim",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    // "Sim" hands the URL to whichever app handles ACTION_VIEW,
                                    // outside this WebView; with none, the page stays.
                                    i.setData(Uri.parse(url));
                                    try {
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nom",
                            new DialogInterface.OnClickListener() {
                                // Any AlertDialog button dismisses the dialog, so "Nom" needs no
                                // action of its own.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // The WebView doesn't follow the external link, because true is returned
                    // below, so the current page stays under the dialog.
                    view.reload();
                    alertDialog.show();
                } else {
                    view.loadUrl(url);
                }
                // Returning true in both branches means the WebView never navigates by itself:
                // in-site links load only through the explicit loadUrl above.
                return true;
            }

            // This signature fires for failed subresources too: only a failed main page is handled.
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                // An exception here is swallowed so that the recovery steps below still run.
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                }

                if (webView.canGoBack()) {
                    webView.goBack();
                }

                // The blank page keeps the failed page's content from showing behind the dialog.
                webView.loadUrl("about:blank");
                AlertDialog alertDialog = new AlertDialog.Builder(Dicionario.this).create();
                alertDialog.setTitle(getString(R.string.erroInternet));
                alertDialog.setMessage(getString(R.string.semInternet));
                // Retrying always goes to the home page, not to the URL that failed.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Tentar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                nav.loadUrl("https://estraviz.org");
                            }
                        });
                alertDialog.show();
            }
        });
        // A scale of 1 percent with a wide viewport opens each page at the smallest zoom the
        // WebView allows.
        nav.setInitialScale(1);
        nav.getSettings().setUseWideViewPort(true);
        nav.getSettings().setJavaScriptEnabled(true);
    }


    @Override
    public void onBackPressed(){
        // Back steps through the WebView's history first and only closes the activity when none is
        // left.
        if(this.nav.canGoBack()){
            this.nav.goBack();
        }else {
            super.onBackPressed();
        }
    }
}
