// Stand-ins for Expo's modules core.
package expo.modules

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.*

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>) = ReactHost(context, packageList)
}

class ReactActivityDelegateWrapper(
  activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  /**
   * Only forwards to the wrapped delegate; Expo's also runs its lifecycle listeners here.
   */
  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)
}

object ApplicationLifecycleDispatcher {
  var application: Application? = null
  var configuration: Configuration? = null

  fun onApplicationCreate(application: Application) { this.application = application }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) { configuration = newConfig }
}
