/* Stand-in for the game engine's (Unity) host Activity, which is not rebuilt: it holds the game's SDK bridge
   (mSdkDelegate), takes the game's JSON calls through GameCallIntoCustom and hands activity results to the bridge. */
package Common;

import android.app.Activity;
import android.content.Intent;

import com.dravirel.tangchao.SDKDelegate;

public class EngineActivity extends Activity {

    protected SDKDelegate mSdkDelegate;

    public void GameCallIntoCustom(String args) {
        System.out.println("EngineActivity: no custom handler took " + args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSdkDelegate != null) {
            mSdkDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }
}
