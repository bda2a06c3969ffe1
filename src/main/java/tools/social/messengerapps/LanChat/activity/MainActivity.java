/*
 * Hosts the LAN chat screens. It shows either the login fragment or the main fragment, runs the
 * UDP, TCP and file servers while the user is logged in and the network is up, and opens fragments
 * in response to EventBus events. onCreate creates the servers and onStart starts them for a
 * logged-in user. Network and login events start or stop them, and onDestroy stops them,
 * broadcasts "offline", closes the database and clears Glide's caches. Every fragment is added to
 * the same container with the same animations.
 */
package tools.social.messengerapps.LanChat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

import tools.social.messengerapps.LanChat.braodcastreceiver.NetworkStateReceiver;
import tools.social.messengerapps.LanChat.data.DbOpenHelper;
import tools.social.messengerapps.LanChat.data.FileManager;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.data.OnlineStateManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.LanChat.events.LogStateEvent;
import tools.social.messengerapps.LanChat.events.NetworkStateEvent;
import tools.social.messengerapps.LanChat.fragments.ChatFragment;
import tools.social.messengerapps.LanChat.fragments.DeviceListFragment;
import tools.social.messengerapps.LanChat.fragments.EditFragment;
import tools.social.messengerapps.LanChat.fragments.FriendRequestFragment;
import tools.social.messengerapps.LanChat.fragments.ImageFragment;
import tools.social.messengerapps.LanChat.fragments.InfoFragment;
import tools.social.messengerapps.LanChat.fragments.LoginFragment;
import tools.social.messengerapps.LanChat.fragments.MainFragment;
import tools.social.messengerapps.LanChat.fragments.VideoFragment;
import tools.social.messengerapps.LanChat.network.tcp.FileServer;
import tools.social.messengerapps.LanChat.network.tcp.TcpServer;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.network.udp.UdpServer;
import tools.social.messengerapps.LanChat.utils.IpHelper;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.LanChat.utils.NetworkState;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.MyAdmobController;
import tools.social.messengerapps.utils.Config;

public class MainActivity extends AppCompatActivity {
  private static final String TAG = "MainActivity";

  private NetworkStateReceiver receiver;
  private FragmentManager fragmentManager;
  private FriendManager friendManager;
  private OnlineStateManager stateManager;
  private EventBus eventBus;
  /**
   * Loaded from PreferencesHelper in onCreate and replaced by each LogStateEvent. It decides
   * whether onStart and network events start the servers.
   */
  private boolean login;
  /**
   * Follows network availability from NetworkStateEvent and the login state; it is set to false on
   * logout and in onDestroy.
   */
  private volatile boolean run = true;

  private UdpServer udpServer;
  private UdpClient udpClient;
  private FileServer fileServer;
  private TcpServer tcpServer;

  private static final int REQUEST_EXTERNAL_STORAGE = 1;
  private static String[] PERMISSIONS_STORAGE = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_mainn);

    // Ads are set up only when Config.version is false or Config.rfs is true, and the banner and
    // the interstitial each have their own flag.
    if (Config.version==false || Config.rfs){

    if (Config.admob_show_banner){
      MyAdmobController.HienThiQCBanner(this,false);

    }
    if (Config.admob_show_inter){
      MyAdmobController.XulyQCFull(this);

            }

        }

    // The SQLite inspection service runs only in debuggable builds, and onDestroy uses the same
    // check to stop it.
    if (isDebuggable()) {
      SQLiteStudioService.instance().start(getApplicationContext());
    }
    receiver = new NetworkStateReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as the
    // activity.
    registerReceiver(receiver, filter);

    eventBus = EventBus.getDefault();
    // Registering makes the @Subscribe methods below receive events on the main thread until
    // onDestroy unregisters them.
    eventBus.register(this);

    login = PreferencesHelper.isLogin();

    if (NetworkState.isError()) {
      MyToast.show(R.string.network_error);
    }
    // 2 = mobile network
    if (NetworkState.getCurrentState() == 2){
      MyToast.show(R.string.toast_change_network_advice);
    }
    fragmentManager = getSupportFragmentManager();

    // The main fragment needs both the stored login flag and a stored user name; if either is
    // missing, the login screen is shown.
    if (login && PreferencesHelper.getUserName() != null) {
      loadFragment(new MainFragment(), false);
    } else {
      loadFragment(new LoginFragment(), false);
    }
    run = true;

    // The servers are only created here. onStart starts them, and then only for a logged-in user.
    udpClient = UdpClient.getClient();
    tcpServer = new TcpServer();
    udpServer = new UdpServer();
    fileServer = new FileServer();
    requestPermissions();

  }

  @Override
  protected void onStart() {
    super.onStart();
    friendManager = FriendManager.getInstance();
    stateManager = OnlineStateManager.getInstance();
    // A user who is not logged in gets no servers; onLogStateChanged starts them after login.
    if (login) {
      udpServer.start();
    } else {
      return;
    }

    // TcpServer is checked through a static flag and FileServer through its instance, so returning
    // to the foreground does not start a running server again.
    if (!TcpServer.isRun()) {
      tcpServer.start();
    }

    if (!fileServer.isRun()) {
      fileServer.start();
    }

  }



  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The servers are stopped first, and then udpClient, which is separate from them, broadcasts
    // "offline" to the other devices.
    run = false;
    udpServer.stop();
    tcpServer.stop();
    fileServer.stop();
    eventBus.unregister(this);
    MyToast.cancel();
    udpClient.sendBroadcast("offline");
    unregisterReceiver(receiver);
    if (isDebuggable()) {
      SQLiteStudioService.instance().stop();
    }
    stateManager.clear();
    FileManager.getInstance().setAllFailed();
    DbOpenHelper.getInstance().close();
    Glide.get(this).clearMemory();
    // Glide's clearDiskCache must not run on the main thread, so it gets its own thread;
    // clearMemory above must run on the main thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Glide.get(MainActivity.this).clearDiskCache();
      }
    }).start();
  }

  private boolean isDebuggable() {
    // Reads the debuggable flag from the application's manifest flags.
    return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  /**
   * The fragment is added, not replaced, so earlier fragments stay in the container beneath it.
   * The four animations are enter, exit, pop enter and pop exit.
   */
  private void loadFragment(Fragment fragment,
                            boolean addToBackStack) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setCustomAnimations(R.anim.anim_in, R.anim.anim_out,
        R.anim.anim_in, R.anim.anim_out);
    transaction.add(R.id.fragment_container, fragment);
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    transaction.commit();
  }


  /**
   * Checks if the app has permission to write to device storage
   *
   * If the app does not has permission then the user will be prompted to grant permissions
   */

  public void requestPermissions() {
    // Check if we have write permission
    int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // Only the write permission is checked, but both storage permissions are requested together
    // under REQUEST_EXTERNAL_STORAGE.
    if (permission != PackageManager.PERMISSION_GRANTED) {
      // We don't have permission so prompt the user
      ActivityCompat.requestPermissions(
              this,
              PERMISSIONS_STORAGE,
              REQUEST_EXTERNAL_STORAGE
      );
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // An intent with extra "request friend" opens the friend request screen, unless that fragment
    // is already the one on top of the container.
    String action = intent.getStringExtra("extra");
    Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
    if ("request friend".equals(action)) {
      if (current instanceof FriendRequestFragment) {
        return;
      }
      loadFragment(new FriendRequestFragment(), true);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleNetworkEvent(NetworkStateEvent event) {
    // Available network with a logged-in user starts all three servers; lost network stops them,
    // and shows the network error only when logged out.
    run = event.isAvailable();
    // 2 = mobile network, 1 = wifi
    if (NetworkState.getCurrentState() == 2){
      MyToast.show(R.string.toast_change_network_advice);
    }else if (NetworkState.getCurrentState() == 1){
        MyToast.show(R.string.toast_wifi_network);
    }
    // A connectivity event reporting the network available starts the three servers of a logged-in
    // user; a lost network stops them.
    if (run && login) {
      udpServer.start();
      tcpServer.start();
      fileServer.start();
    } else if (!run) {
      if (!login) {
        MyToast.show(R.string.network_error);
      }
      udpServer.stop();
      tcpServer.stop();
      fileServer.stop();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLogStateChanged(LogStateEvent event) {
    // The login state and user name are saved before acting. On logout, "offline" is broadcast
    // first, then the servers stop and the login fragment is shown.
    login = event.isLogin();
    String userName = event.getUserName();
    PreferencesHelper.setLogin(login);
    PreferencesHelper.setUserName(userName);
    if (login) {
      loadFragment(new MainFragment(), false);
      run = true;
      udpServer.start();
      tcpServer.start();
      fileServer.start();
    } else {
      run = false;
      udpClient.sendBroadcast("offline");
      udpServer.stop();
      tcpServer.stop();
      fileServer.stop();
      MyToast.show(R.string.toast_logout_success);
      loadFragment(new LoginFragment(), false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleFragmentEvent(FragmentEvent event) {
    // Only the chat and info actions read the device, while the image and video actions use the
    // event's message instead.
    Device device = event.getDevice();
    switch (event.getAction()) {
      case FragmentEvent.LOAD_FRAGMENT_CHAT:
        loadFragment(ChatFragment.newInstance(
            device.getUserName(),
            device.getIpAddress()), true);
        break;
      case FragmentEvent.LOAD_FRAGMENT_DEVICE_LIST:
        loadFragment(new DeviceListFragment(), true);
        break;
      case FragmentEvent.LOAD_FRAGMENT_EDIT:
        loadFragment(new EditFragment(), true);
        break;
      case FragmentEvent.LOAD_FRAGMENT_FRIEND_REQUEST:
        loadFragment(new FriendRequestFragment(), true);
        break;
      case FragmentEvent.LOAD_FRAGMENT_INFO:
        loadFragment(InfoFragment.newInstance(device.getUserName(),
            device.getIpAddress()), true);
        break;
      case FragmentEvent.LOAD_FRAGMENT_IMAGE:
        loadFragment(ImageFragment.newInstance(event.getMessage()), true);
        break;
      case FragmentEvent.LOAD_FRAGMENT_VIDEO:
        loadFragment(VideoFragment.newInstance(event.getMessage()), true);
        break;
      default:
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveMessage(MessageBean message) {
    String fromIp = message.getFromIpAddress();
    String myIp = IpHelper.getIpAddress();
    // A message whose sender IP equals this device's current IP is not saved here.
    if (!fromIp.equals(myIp)) {
      MessageManager.getInstance().saveMessage(message);
    }
  }


}
