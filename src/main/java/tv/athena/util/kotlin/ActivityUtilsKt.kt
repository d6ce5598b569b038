/*
 * Provides extension helpers for activities and contexts. It covers a class-name tag, adding or
 * replacing fragments through a private transact helper, and version lookups. The version lookups
 * fall back to "" or 0 when package info cannot be read. It also has two restart routines. One
 * relaunches the same activity with its extras. The other schedules the launch activity through an
 * alarm and then exits the process.
 */
package tv.athena.util.kotlin

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Anonymous objects have no simple name, so they get "TAG".
 */
fun <T : Any> T.TAG(): String {
  return this::class.simpleName ?: "TAG"
}

/**
 * fragment 事物添加;
 *
 * @param fragment Fragment 将要添加的fragment实例
 * @param tag String 唯一标签
 */
fun FragmentActivity.addFragmentToActivity(fragment: Fragment, tag: String) {
  // Adding with only a tag and no container id means the fragment is not placed in any view.
  supportFragmentManager.transact {
    add(fragment, tag)
  }

}

/**
 * 获取App版本名称
 *
 * @receiver Context
 * @return String
 */
fun Context.getAppVersion(): String {
  try {
    val info = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
    if (info != null) {
      return info.versionName
    }
  } catch (exception: PackageManager.NameNotFoundException) {
    exception.printStackTrace()
  }
  return ""
}

/**
 * 获取App版本号
 *
 * @receiver Context
 * @return Int
 */
fun Context.getAppVersionCode(): Int {
  try {
    val info = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
    if (info != null) {
      return info.versionCode
    }
  } catch (exception: PackageManager.NameNotFoundException) {
    exception.printStackTrace()
  }
  return 0
}

/**
 * fragment 事物替换;
 *
 * @param fragment Fragment 将要替换的fragment实例
 * @param containerId Int 展示fragment的资源view id
 */
fun FragmentActivity.replaceFragmentInActivity(fragment: Fragment, containerId: Int) {
  supportFragmentManager.transact {
    replace(containerId, fragment)
  }
}

/**
 * 重启本方法所在的 activity
 */
fun Activity.restart(intentBuilder: Intent.() -> Unit = {}) {
  // Old extras are copied first, so intentBuilder runs afterwards and can override them. finish()
  // comes after startActivity.
  val intent = Intent(this, this.javaClass)
  val oldIntent = this.intent
  oldIntent.extras?.let {
    intent.putExtras(it)
  }
  intentBuilder(intent)
  startActivity(intent)
  this.finish()
}

/**
 * 通过闹钟延时启动入口页面，并结束当前进程
 */
@RequiresApi(Build.VERSION_CODES.M)
fun Activity.restartApplication() {
  val intent = this.packageManager.getLaunchIntentForPackage(this.packageName)
  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
  // FLAG_CANCEL_CURRENT cancels any existing pending intent with the same request code before a
  // new one is created.
  val restartIntent =
    PendingIntent.getActivity(this, 666, intent, PendingIntent.FLAG_CANCEL_CURRENT)
  val mgr = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
  // RTC uses wall-clock time and does not wake a sleeping device.
  mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent) // 100毫秒后重启应用
  this.finish()
  // This kills the process immediately. The system alarm still fires afterwards and starts the
  // app.
  System.exit(0)
}

/**
 * FragmentTransaction 扩展
 * commit即时提交调用
 */
private inline fun FragmentManager.transact(block: FragmentTransaction.() -> Unit) {
  // commit() schedules the transaction on the main thread instead of running it synchronously. It
  // throws if the activity state has already been saved.
  beginTransaction().apply {
    block()
    commit()
  }
}
