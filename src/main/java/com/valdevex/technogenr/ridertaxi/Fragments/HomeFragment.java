/*
 * Runs the rider's home map screen. The rider sets a pickup and a destination by dragging the map
 * under a fixed centre pin or by tapping search results and saved places, sees nearby drivers of
 * the chosen car type, gets arrival estimates for each type and a fare, and then searches for a
 * driver. setStartStatus, setConfirmBookStatus, setSearchingCarStatus and setCarFoundStatus switch
 * screens by toggling view visibility, and they record the screen in localStatus so onCameraIdle
 * can restore it when the map returns to a served area. Locations, car type, discount and the
 * found driver are shared through static fields of Common. Drivers are found with GeoFire queries
 * under AvailableDrivers/<carType> that widen by 1 km per pass, while times and fares come from
 * Google Directions responses read at routes[0].legs[0]. appCompatActivity is needed from
 * onCreateView onward, so setActivity comes first, and the marker code draws on mMap, which
 * onMapReady sets.
 */
package com.valdevex.technogenr.ridertaxi.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.valdevex.technogenr.ridertaxi.Activities.DefineLocation;
import com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewPlaces.ClickListener;
import com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewPlaces.PlacesAdapter;
import com.valdevex.technogenr.ridertaxi.Adapter.SpinnerPayment.PaymentSpinnerAdapter;
import com.valdevex.technogenr.ridertaxi.Common.Common;
import com.valdevex.technogenr.ridertaxi.Helper.CustomInfoWindow;
import com.valdevex.technogenr.ridertaxi.Helper.EvaluatorHelper;
import com.valdevex.technogenr.ridertaxi.Helper.URLHelper;
import com.valdevex.technogenr.ridertaxi.Listeners.HttpResponse;
import com.valdevex.technogenr.ridertaxi.Listeners.IFCMService;
import com.valdevex.technogenr.ridertaxi.Listeners.LocationListener;
import com.valdevex.technogenr.ridertaxi.Listeners.googleAPIInterface;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.FavPlace;
import com.valdevex.technogenr.ridertaxi.Model.Firebase.User;
import com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Geometry;
import com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.PlacesResponse;
import com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Results;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.Coupon;
import com.valdevex.technogenr.ridertaxi.Model.RoadlAPI.CouponResponse;
import com.valdevex.technogenr.ridertaxi.Model.geocodingAPI.GeoCodingAPI;
import com.valdevex.technogenr.ridertaxi.R;
import com.valdevex.technogenr.ridertaxi.Util.Location;
import com.valdevex.technogenr.ridertaxi.Util.Network;
import com.valdevex.technogenr.ridertaxi.Util.Utilities;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback and OnInfoWindowClickListener itself: onViewCreated hands this
 * fragment to the child SupportMapFragment, onMapReady stores the map and installs the camera
 * listeners, and onInfoWindowClick reacts to taps on marker info windows. The host passes its
 * activity and drawer in through setActivity and setDrawer rather than through the fragment's own
 * context.
 */
public class HomeFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback{

    /**
     * Map set by onMapReady and null until the child map fragment is ready. The setXStatus methods
     * check it, while displayLocation, setLocationSelected and loadAllAvailableDriver call it
     * directly, so those belong after onMapReady.
     */
    public GoogleMap mMap;
    /**
     * Host activity given by setActivity; it supplies the context for views, drawables, toasts and
     * the network helper, and runOnUiThread for timer tasks that touch views.
     */
    public AppCompatActivity appCompatActivity;
    /**
     * AvailableDrivers root, kept so onDestroy can detach driversListener from the same reference
     * it was added to.
     */
    private DatabaseReference driversAvailable;
    /**
     * Listener for any change under AvailableDrivers; displayLocation adds it only while this is
     * null, and onDestroy removes it and nulls the field.
     */
    private ValueEventListener driversListener;
    private View view;
    /**
     * Pickup pin. displayLocation, setLocationSelected and loadAllAvailableDriver remove it and
     * add a new one rather than moving it, and while it exists its position is the centre for
     * driver loading and the arrival estimates.
     */
    private Marker riderMarker;
    /**
     * Destination pin, created only by setLocationSelected with isPickup false;
     * setConfirmBookStatus reads its position for the fare, and onResume clears
     * Common.destinationLocation while it is null.
     */
    private Marker destinationMarker;
    /**
     * Set true whenever setLocationSelected places a pin and false when the destination info
     * window is tapped.
     */
    private boolean locationSelected = false;
    private DatabaseReference favLocations;
    private FirebaseDatabase database;

    /**
     * Search panel holding etLocation and the places list; setSearchStatus shows it, and
     * cvBackWTG, a list tap or setStartStatus hides it.
     */
    private ConstraintLayout clWTG;
    private ImageView ivCarAuto, ivCarMini, ivCarMicro, ivCarSedan;
    private CardView cvDestination, cvPickup, cvConfirmBook, cvRideNow, cvCallDriver,
            cvEstimateCash, cvBackWTG, cvSearchingCar, cvCurrentLocation, cvDrawer;
    private LinearLayout llLocations, llLocationMarker;
    private ConstraintLayout clFinalLocations;
    private TextView tvDestination, tvName, tvFee,
            tvDestinationLocation, tvPickup, tvPickupLocation, tvFinalDestination,
            tvFinalPickup, tvTimeAuto, tvTimeMini, tvTimeMicro,tvTimeSedan,
            tvCashDestination, tvNameCarDriver, tvNumberCar1,
            tvNumberCar2;
    private ImageView ivCarType;
    private ImageView ivSetLocationMarker;
    private CircleImageView imgAvatar;
    private FancyButton btnRequestDriver, btnCancel, btnRetry, btnRideNow, btnCancelBook,
            btnAcceptBook;
    private RecyclerView rvPlaces;
    private RecyclerView.LayoutManager layoutManager;
    private PlacesAdapter placesAdapter;
    private MaterialEditText etLocation;
    /**
     * Centres of the two served areas. isOnRange compares against them with a 2.8 degree box when
     * the pickup is dragged on the map and a 9.9 degree box when a search result is picked.
     */
    private LatLng OdishaCenter = new LatLng(20.409470, 84.279163);
    private LatLng MatamorosCenter = new LatLng(25.5279677, -103.2363551);
    private ConstraintLayout clStatus;
    private CardView cvServiceUnavailable;
    /**
     * True for 35 s after btnRequestDriver sends a request; during that time further taps only
     * show a toast.
     */
    private boolean requestTime = false;
    /**
     * True between onStart or onResume and onPause or onStop; ticks of the estimate timer do
     * nothing while it is false.
     */
    private boolean isOpen = true;

    /**
     * Which location the centre pin edits: true for pickup, false for destination.
     * switchCardLocation and the current-location button change it, and getAddressByLatLng, the
     * list click handler and the camera listeners read it.
     */
    private boolean pickupSelectedMap = true;

    private IFCMService mService;
    private googleAPIInterface mServiceGoogle;

    private DrawerLayout drawer;
    /**
     * Entries shown while the search text is empty: Home, Gym and Work at positions 0 to 2, then
     * one entry per favourite. The list click handler switches on the address at the tapped
     * position, so these three names are also the keys that pick the saved locations in
     * Common.userLocations.
     */
    private ArrayList<Results> placesDefault;

    private MaterialRatingBar ratingBar;

    /**
     * Repeats every 10 s to recompute the four car-type arrival estimates; setEstimateTimeCars
     * replaces it and onPause cancels it.
     */
    private Timer timerEstimateTimeCars;
    /**
     * Polls the network every 2 s; setStatus replaces it and onPause cancels it.
     */
    private Timer timerNetwork;

    /**
     * Per car type, whether the current estimate round has found a driver. The first onKeyEntered
     * sets it, so each type makes at most one Directions request per round, and every timer tick
     * resets all four.
     */
    private boolean autoFound = false;
    private boolean miniFound = false;
    private boolean microFound = false;
    private boolean sedanFound = false;
    /**
     * Lets the first location result start the estimate timer once, and later results leave the
     * timer alone; onResume starts it separately when a location is known.
     */
    private boolean timeEstimateRunning = false;
    /**
     * Search radius in km of each type's estimate query. It starts at 1, each empty pass raises it
     * by one up to 5, and each timer tick while the screen is open sets it back to 1.
     */
    private int radiusAuto = 1;
    private int radiusMini = 1;
    private int radiusMicro = 1;
    private int radiusSedan = 1;
    /**
     * Phone number of the matched driver, filled by loadDriverInfo.
     */
    private String driverPhone;
    /**
     * Driver markers added by loadAllAvailableDriver; that method and changeCarType remove every
     * one of them from the map and the list before drawing again.
     */
    private ArrayList<Marker> driversMarkers;
    /**
     * Becomes true once a destination pin is placed; btnRideNow ignores taps until then.
     */
    private boolean btnFindDriverEnabled = false;
    /**
     * True once displayLocation has drawn the first pickup pin. The camera listeners act only
     * after this, and the initial camera jump and circle happen only while it is false.
     */
    private boolean isLocationSet = false;

    private Spinner spinPayment;
    /**
     * Payment mode sent with the booking. The spinner maps position 0 to "cash" and any other
     * position to "paytm"; with the single entry built in initViews it stays "cash".
     */
    private String paymentMode = "cash";
    /**
     * Places text search endpoint ending in "?"; onTextChanged appends "radius=" straight after it
     * and each further parameter with a leading "&".
     */
    private String URL_BASE_API_PLACES =
            URLHelper.maps_base + "place/textsearch/json?";

    /**
     * Radius in km for loadAllAvailableDriver. Each completed pass raises it by one while it is at
     * most LIMIT, so it climbs from 1 to 6 and stays at 6 for later calls.
     */
    private int distance = 1;
    /** Counts loadAllAvailableDriver calls, so that only the latest one adds driver markers. */
    private int driversPass = 0;
    /**
     * Radius in km for findDriver, raised by one per empty pass while it is below 5.
     */
    private int radius = 1;
    /**
     * Shared cap: loadAllAvailableDriver widens while distance is at most 5, and btnRetry's timer
     * gives up after 5 ticks.
     */
    private static final int LIMIT = 5;
    /**
     * Location helper whose callback, set in onCreateView, stores each result in
     * Common.currenLocation; it is started in onStart and onResume and stopped in onStop.
     */
    private Location location;

    private MaterialEditText etCoupon;
    /**
     * Coupons offered by the server. Each getCoupons response replaces the list, which is empty
     * when the response code is not "200", and btnAcceptBook matches the typed code against it.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();
    /**
     * True while switchCardLocation animates the camera to an existing pin, so onCameraMove
     * neither removes that pin nor shows the centre overlay; onCameraMove clears it 1 s later.
     */
    private boolean isSwitchLocationPin = false;
    /**
     * Makes only the first location result trigger reverse geocoding, so later results leave the
     * pickup card text alone.
     */
    private boolean isAddressLoad = false;

    private Polyline direction;
    /**
     * Set when a camera idle lands the pickup outside both served areas; on the next idle inside
     * one, the screen named by localStatus is redrawn once and the flag is cleared.
     */
    private boolean outOfRange = false;

    /**
     * Tick counter of btnRetry's timer, set to 0 on each tap.
     */
    private int cycleState = 0;

    /**
     * Helper for HTTP requests and for the connectivity check.
     */
    private Network network;
    /**
     * Current screen, written by the setXStatus methods as "start", "confirm", "searchCar" or
     * "carFound"; onCameraIdle switches on it to restore that screen.
     */
    private String localStatus = "start";

    private TextView tvSearchingCarState;

    /**
     * Public no-argument constructor, which Android needs in order to re-create the fragment.
     */
    public HomeFragment() {
    }


    /**
     * Must run before onCreateView, which uses this activity for the network helper, the layout
     * manager and the drawables.
     */
    public void setActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    /**
     * Needed before cvDrawer is tapped, since that tap toggles this drawer.
     */
    public void setDrawer(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    /**
     * Builds the screen in a fixed order. Views come first, because setStatus and initListeners
     * use them. Then come coupons, the Retrofit services, the favourites reference and its first
     * load, and the car-type highlight. The location helper comes last, because its callback
     * drives the map. The returned view is the one cached in the view field.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        network = new Network(appCompatActivity);

        // The list must exist before any loadAllAvailableDriver call clears it.
        driversMarkers = new ArrayList<>();
        initViews();

        setStatus();

        initListeners();

        getCoupons();

        mService = Common.getFCMService();
        mServiceGoogle = Common.getGoogleAPI();

        database = FirebaseDatabase.getInstance();
        favLocations = database.getReference("RiderFavLocations");

        loadFavLocations();

        // Highlights the tile of the car type already in Common.carType, the same highlighting
        // changeCarType applies on a tap.
        EvaluatorHelper.evaluateCarType(Common.carType, new EvaluatorHelper.CarTypeEvaluatorInterface() {
            @Override
            public void isAuto() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
            }

            @Override
            public void isMini() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
            }

            @Override
            public void isMicro() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
            }

            @Override
            public void isSedan() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
            }
        });


        // On each location result: enables the two location cards, stores the device position, and
        // redraws the pin and drivers through displayLocation. Only the first result is reverse
        // geocoded and starts the estimate timer.
        location = new Location(appCompatActivity, new LocationListener() {
            @Override
            public void locationResponse(LocationResult locationResult) {
                // Enabling happens here, so the cards respond only once a device position exists,
                // which the places search URL reads.
                tvDestination.setEnabled(true);
                tvPickup.setEnabled(true);

                Common.currenLocation = new LatLng(locationResult.getLastLocation().getLatitude(),
                        locationResult.getLastLocation().getLongitude());

                displayLocation();


                if (!isAddressLoad) {
                    getAddressByLatLng(Common.currenLocation);
                    isAddressLoad = true;
                }

                if (!timeEstimateRunning) {
                    timeEstimateRunning = true;
                    setEstimateTimeCars();
                }
            }
        });

        return view;
    }
    /**
     * Loads the coupon list. The field is emptied before the code check, so a response whose code
     * is not "200" leaves no coupons to match.
     */
    private void getCoupons () {
        network.httpRequest(URLHelper.get_coupons, new HttpResponse() {
            @Override
            public void httpResponseSuccess(String response) {
                CouponResponse couponResponse =
                        new Gson().fromJson(response, CouponResponse.class);
                coupons = new ArrayList<>();
                if (couponResponse.code.equals("200")) {
                    coupons = couponResponse.coupons;
                }
            }
        });
    }

    /**
     * Looks up every view in the inflated layout, so it must run before any method that touches
     * these fields.
     */
    private void initViews() {
        cvDestination = view.findViewById(R.id.cvDestination);
        cvPickup = view.findViewById(R.id.cvPickup);
        llLocations = view.findViewById(R.id.llLocations);
        tvDestination = view.findViewById(R.id.tvDestination);
        tvDestinationLocation = view.findViewById(R.id.tvDestinationLocation);
        tvPickup = view.findViewById(R.id.tvPickup);
        tvPickupLocation = view.findViewById(R.id.tvPickupLocation);

        rvPlaces = view.findViewById(R.id.rvPlaces);
        // The list's own size does not depend on its items, so replacing the adapter on each
        // search does not relayout the list view itself.
        rvPlaces.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(appCompatActivity);
        rvPlaces.setLayoutManager(layoutManager);

        etLocation = view.findViewById(R.id.etLocation);
        clWTG = view.findViewById(R.id.clWTG);
        cvBackWTG = view.findViewById(R.id.cvBackWTG);

        ivCarAuto = view.findViewById(R.id.selectedAutoCar);
        ivCarMini = view.findViewById(R.id.selectedMiniCar);
        ivCarMicro = view.findViewById(R.id.selectedMicroCar);
        ivCarSedan = view.findViewById(R.id.selectedSedanCar);

        cvConfirmBook = view.findViewById(R.id.cvConfirmBook);
        clFinalLocations = view.findViewById(R.id.clFinalLocations);

        cvRideNow = view.findViewById(R.id.cvRideNow);
        btnRideNow = view.findViewById(R.id.btnRideNow);

        cvCallDriver = view.findViewById(R.id.cvCallDriver);
        cvEstimateCash = view.findViewById(R.id.cvEstimateCash);
        imgAvatar = view.findViewById(R.id.imgAvatar);
        tvName = view.findViewById(R.id.tvDriverName);
        ratingBar = view.findViewById(R.id.ratingBar);

        tvFee = view.findViewById(R.id.tvFee);
        ivCarType = view.findViewById(R.id.ivCarType);

        btnRequestDriver = view.findViewById(R.id.btnRequest);
        btnCancel = view.findViewById(R.id.btnCancelRide);
        clStatus = view.findViewById(R.id.clStatus);
        btnRetry = view.findViewById(R.id.btnRetry);

        cvSearchingCar = view.findViewById(R.id.cvSearchingCar);
        cvCurrentLocation = view.findViewById(R.id.cvCurrentLocation);

        cvServiceUnavailable = view.findViewById(R.id.cvServiceUnavailable);
        cvDrawer = view.findViewById(R.id.cvDrawer);
        tvFinalDestination = view.findViewById(R.id.tvFinalDestination);
        tvFinalPickup = view.findViewById(R.id.tvFinalPickup);
        tvSearchingCarState = view.findViewById(R.id.tvSearchingCarState);
        tvTimeAuto = view.findViewById(R.id.tvTimeAuto);
        tvTimeMini = view.findViewById(R.id.tvTimeMini);
        tvTimeMicro = view.findViewById(R.id.tvTimeMicro);
        tvTimeSedan = view.findViewById(R.id.tvTimeSedan);
        tvCashDestination = view.findViewById(R.id.tvCashDestination);

        tvNameCarDriver = view.findViewById(R.id.tvNameCarDriver);
        tvNumberCar1 = view.findViewById(R.id.tvNumberCar1);
        tvNumberCar2 = view.findViewById(R.id.tvNumberCar2);

        btnCancelBook = view.findViewById(R.id.btnCancelBook);
        llLocationMarker = view.findViewById(R.id.llLocationMarker);
        ivSetLocationMarker = view.findViewById(R.id.ivSetLocationMarker);

        btnAcceptBook = view.findViewById(R.id.btnAcceptBook);

        spinPayment = view.findViewById(R.id.spinPayment);
        etCoupon = view.findViewById(R.id.etCoupon);
        // The spinner gets a single entry, "cash", so only position 0 can be picked.
        final String[] names = {"cash"};
        int[] icons = {R.drawable.icon_cash};

        PaymentSpinnerAdapter paymentSpinnerAdapter = new PaymentSpinnerAdapter(appCompatActivity, names, icons);
        spinPayment.setAdapter(paymentSpinnerAdapter);

    }

    /**
     * Wires all click, text and selection handlers; these move the screen between the states set
     * by the setXStatus methods.
     */
    private void initListeners() {

        // If the pin already edits the pickup, a tap opens the search panel, but only once a
        // device position exists, because the search URL uses it. Otherwise the tap first switches
        // the pin to pickup.
        tvPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickupSelectedMap) {
                    if (Common.currenLocation != null) {
                        setSearchStatus();
                        etLocation.requestFocus();
                        // Clearing the text runs the watcher's empty branch, which shows the
                        // default places.
                        etLocation.setText("");
                    }
                } else {
                    switchCardLocation(true);
                }
            }
        });

        // From pickup mode, the first tap switches the pin to destination and opens search only
        // while the card still shows the where_to_go prompt. Once in destination mode, each tap
        // opens search.
        tvDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pickupSelectedMap) {
                    switchCardLocation(false);
                    if (tvDestination.getText().toString().equals(getString(R.string.where_to_go))) {
                        setSearchStatus();
                        etLocation.requestFocus();
                        etLocation.setText("");
                    }
                } else {
                    setSearchStatus();
                    etLocation.requestFocus();
                    etLocation.setText("");
                }

            }
        });

        // Resets the pickup to the device position: shows Ride Now, switches to pickup mode,
        // places the pin with a camera animation and fills the pickup card by reverse geocoding.
        cvCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.currenLocation != null) {
                    cvRideNow.setVisibility(View.VISIBLE);
                    pickupSelectedMap = true;
                    switchCardLocation(true);
                    Common.pickupLocation = Common.currenLocation;
                    setLocationSelected(true, true);
                    getAddressByLatLng(Common.currenLocation);
                }

            }
        });

        // Toggles the navigation drawer on the start edge.
        cvDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!drawer.isDrawerOpen(Gravity.START)){
                    drawer.openDrawer(Gravity.START);
                }else{
                    drawer.closeDrawer(Gravity.START);
                }
            }
        });

        // Leaves the search panel without choosing a place; the locations already set stay as they
        // are.
        cvBackWTG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clWTG.setVisibility(View.GONE);
                llLocations.setVisibility(View.VISIBLE);
                etLocation.clearFocus();
            }
        });

        // Each change of the search text issues a Places text search; an empty text shows the
        // default places instead.
        etLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    String query = s.toString();
                    // URLEncoder turns spaces into "+" and escapes other reserved characters, so
                    // "main st" becomes "main+st". If encoding throws, the raw text is kept, and
                    // the later replaceAll turns its spaces into %20.
                    try {
                        query = URLEncoder.encode(s.toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String parameterQuery = "&query=" + query;
                    // Centres the search on the device position, so Common.currenLocation must
                    // already be set.
                    String parameterLatLng = "&location=" + Common.currenLocation.latitude + "," + Common.currenLocation.longitude;

                    String parameterKey = "&key=" + getResources().getString(R.string.google_direction_api);

                    // The result has the shape
                    // <base>?radius=1500&location=<lat>,<lng>&query=<text>&key=<key>, with radius
                    // in metres as the Places API defines it.
                    String url = URL_BASE_API_PLACES + "radius=" + "1500" + parameterLatLng + parameterQuery + parameterKey;
                    url = url.replaceAll(" ", "%20");
                    Log.d("URL_PLACES", url);

                    network.httpRequest(url, new HttpResponse() {
                        @Override
                        public void httpResponseSuccess(String response) {
                            // Each response, in the order it arrives, replaces the list shown with
                            // its filtered results.
                            PlacesResponse placesResponse = new Gson().fromJson(response, PlacesResponse.class);

                            // Drop results without usable coordinates
                            Iterator<Results> iterator = placesResponse.results.iterator();
                            while (iterator.hasNext()) {
                                Results result = iterator.next();
                                // An entry is removed when its location is missing, or when lat or
                                // lng is null, empty or the string "0.0", because the click
                                // handler parses both with Double.valueOf.
                                if (result.geometry.location == null) {
                                    iterator.remove();
                                } else if (result.geometry.location.lat == null
                                        || result.geometry.location.lat.equals("")
                                        || result.geometry.location.lat.equals("0.0")
                                        || result.geometry.location.lng == null
                                        || result.geometry.location.lng.equals("")
                                        || result.geometry.location.lng.equals("0.0")) {
                                    iterator.remove();
                                }
                            }
                            implementRecyclerView(placesResponse.results);
                        }
                    });

                } else {
                    // Rebuilt rather than reused, so favourites and saved locations loaded since
                    // then are included.
                    initPlacesDefault();
                    implementRecyclerView(placesDefault);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Acts only after a destination pin exists. For the selected car type it moves to the
        // confirm screen and shows that type's icon, unless the type's time label reads no_autos,
        // which the estimate search writes when nothing was found within 5 km.
        btnRideNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnFindDriverEnabled) {
                    EvaluatorHelper.evaluateCarType(Common.carType, new EvaluatorHelper.CarTypeEvaluatorInterface() {
                        @Override
                        public void isAuto() {
                            // All four types compare against the same no_autos text, since each
                            // estimate search writes that string into its own label.
                            if (!tvTimeAuto.getText().equals(getString(R.string.no_autos))) {
                                setConfirmBookStatus();
                                ivCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_auto));
                            } else {
                                Toast.makeText(appCompatActivity,
                                        getString(R.string.no_autos), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void isMini() {
                            if (!tvTimeMini.getText().equals(getString(R.string.no_autos))) {
                                setConfirmBookStatus();
                                ivCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_mini));
                            } else {
                                Toast.makeText(appCompatActivity,
                                        getString(R.string.no_autos), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void isMicro() {
                            if (!tvTimeMicro.getText().equals(getString(R.string.no_autos))) {
                                setConfirmBookStatus();
                                ivCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_micro));
                            } else {
                                Toast.makeText(appCompatActivity,
                                        getString(R.string.no_autos), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void isSedan() {
                            if (!tvTimeSedan.getText().equals(getString(R.string.no_autos))) {
                                setConfirmBookStatus();
                                ivCarType.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_sedan));
                            } else {
                                Toast.makeText(appCompatActivity,
                                        getString(R.string.no_autos), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            }
        });

        // Each tile stores its type in Common.carType and redraws the drivers of that type.
        ivCarAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCarType("auto");
            }
        });

        ivCarMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCarType("mini");
            }
        });

        ivCarMicro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCarType("micro");
            }
        });

        ivCarSedan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCarType("sedan");
            }
        });

        // Sends the ride request to the driver whose id is in Common.driverID, at most once per 35
        // s.
        btnRequestDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requestTime) {
                    requestTime = true;
                    Timer timerRequest = new Timer();

                    // The first run comes after 35 s and cancels the timer, so it fires once and
                    // allows requests again.
                    timerRequest.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            requestTime = false;
                            timerRequest.cancel();
                        }
                    }, 35000, 35000);

                    // Falls back to the device position when no pickup was chosen.
                    if(Common.pickupLocation == null){
                        Common.pickupLocation = Common.currenLocation;
                    }

                    // Nothing is sent until a driver id has been stored.
                    if (Common.driverID != null && !Common.driverID.isEmpty()) {
                        Common.sendRequestToDriver(Common.driverID,
                                mService, appCompatActivity, Common.pickupLocation);
                    }
                } else {
                    Toast.makeText(appCompatActivity, "Wait a moment to try again", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Back to the start screen, with the discount reset to code "" and "0", which
        // calculateCashFare parses as no reduction.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartStatus();

                Common.discount.code = "";
                Common.discount.discount = "0";
            }
        });

        // Shows a non-cancellable spinner and checks connectivity every second until the network
        // is back or the tick limit is reached.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog waitingDialog = new SpotsDialog(appCompatActivity);
                waitingDialog.show();
                waitingDialog.setCancelable(false);
                cycleState = 0;

                // Ticks at 0, 1, 2, 3 and 4 s raise cycleState to 5, so without a network the tick
                // at 5 s dismisses the dialog and stops.
                Timer timerRetry = new Timer();
                timerRetry.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // cycleState counts this retry's ticks from 0, and the timer is cancelled
                        // once it reaches LIMIT, that is 5.
                        if (cycleState >= LIMIT) {
                            waitingDialog.dismiss();

                            appCompatActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    timerRetry.cancel();
                                }
                            });
                        }

                        // As soon as the network is available, the dialog closes and the offline
                        // banner hides; the timer is cancelled on the UI thread.
                        if (network.availableNetwok()) {
                            waitingDialog.dismiss();

                            appCompatActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clStatus.setVisibility(View.GONE);
                                    timerRetry.cancel();
                                }
                            });
                        }

                        cycleState++;
                    }
                }, 0, 1000);
            }
        });

        // Confirms the booking: stores the payment mode, applies a typed coupon if it matches,
        // then starts the driver search whether or not the coupon was accepted.
        btnAcceptBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.currentRiderStatus.setPaymentMode(paymentMode);

                // An empty coupon field keeps whatever Common.discount already holds.
                if (!etCoupon.getText().toString().equals("")) {
                    boolean isFound = false;
                    for (Coupon coupon : coupons) {
                        // The match is exact and case-sensitive on the code, and the first match
                        // ends the loop.
                        if (coupon.code.equals(etCoupon.getText().toString())) {
                            isFound = true;

                            boolean isExpired = false;
                            // Expired coupons are tracked by id in Common.couponsExpired.
                            for (Coupon couponExp : Common.couponsExpired) {
                                if (coupon.id.equals(couponExp.id)) {
                                    isExpired = true;
                                    break;
                                }
                            }

                            // An expired match leaves isFound true, so only the expired toast
                            // shows and the discount stays as it was.
                            if (isExpired) {
                                Toast.makeText(appCompatActivity,
                                        appCompatActivity.getString(R.string.coupon_expired),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }

                            // Coupon discounts arrive as whole percentages and are stored as a
                            // fraction: "10" becomes 0.1. Common.discount is a copy, so the cancel
                            // buttons reset its fields and the Coupon inside coupons stays as it came.
                            double value = Double.valueOf(coupon.getDiscount()) / 100;
                            Common.discount = new Coupon();
                            Common.discount.id = coupon.id;
                            Common.discount.code = coupon.code;
                            Common.discount.discount = String.valueOf(value);

                            // The toast shows the fraction times 100, so "10" appears as 10.0.
                            Toast.makeText(appCompatActivity, value * 100 + "% "+ getString(R.string.coupon_applied),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    // With no coupon of that code, a toast shows and the search still starts
                    // without a new discount.
                    if (!isFound) {
                        Toast.makeText(appCompatActivity, getString(R.string.coupon_no_found), Toast.LENGTH_SHORT).show();
                    }

                    setSearchingCarStatus();

                } else {
                    setSearchingCarStatus();
                }

            }
        });

        // Leaves the confirm screen and drops any applied discount, as btnCancel does.
        btnCancelBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartStatus();
                Common.discount.code = "";
                Common.discount.discount = "0";
            }
        });

        // Maps the spinner choice onto paymentMode; when nothing is selected it falls back to
        // cash.
        spinPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    paymentMode = "cash";
                } else {
                    paymentMode = "paytm";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                paymentMode = "cash";
            }
        });
    }

    /**
     * Stores the map and draws the device pin if a location is already known. It then sets
     * gestures, the custom info window and the raw style, and installs the camera listeners that
     * let the rider choose a location by dragging the map under a fixed centre pin.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        displayLocation();

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        // Scrolling during a rotate or zoom gesture is off here; setStartStatus turns it on again.
        mMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);

        mMap.setInfoWindowAdapter(new CustomInfoWindow(appCompatActivity));
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(appCompatActivity, R.raw.style_map));

        mMap.setOnInfoWindowClickListener(this);

        // When the camera settles with the centre overlay visible, the camera target becomes the
        // location being edited.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // onCameraMove shows the overlay, so this branch acts on idles that follow a move,
                // and only once the pin and the first location exist.
                if (llLocationMarker.getVisibility() == View.VISIBLE && riderMarker != null && isLocationSet) {

                    if (pickupSelectedMap) {
                        // The pickup must fall within 2.8 degrees of latitude and of longitude of
                        // either centre. For example, target (21.5, 85.0) against (20.409470,
                        // 84.279163) gives differences of 1.09 and 0.72, so it is served.
                        if (isOnRange(OdishaCenter, mMap.getCameraPosition().target, 2.8) ||
                                isOnRange(MatamorosCenter, mMap.getCameraPosition().target, 2.8)) {
                            // Returning from an unavailable area redraws, once, the screen that
                            // was shown before.
                            if (outOfRange) {
                                switch (localStatus) {
                                    case "start":
                                        setStartStatus();
                                        break;

                                    case "confirm":
                                        setConfirmBookStatus();
                                        break;

                                    case "searchCar":
                                        setSearchingCarStatus();
                                        break;

                                    case "carFound":
                                        setCarFoundStatus();
                                        break;

                                    default:

                                        break;
                                }
                                outOfRange = false;
                            }
                        } else {
                            // Outside both areas the unavailable card replaces Ride Now, and the
                            // pickup below is still updated.
                            outOfRange = true;
                            setServiceUnavailable();
                        }

                        // The pickup takes the camera target, its card gets the address, and the
                        // pin is redrawn without moving the camera.
                        Common.pickupLocation = mMap.getCameraPosition().target;
                        getAddressByLatLng(mMap.getCameraPosition().target);
                        setLocationSelected(pickupSelectedMap, false);
                    } else {
                        // The destination takes the camera target and gets its pin; no range check
                        // applies to it.
                        Common.destinationLocation = mMap.getCameraPosition().target;
                        setLocationSelected(pickupSelectedMap, false);
                    }

                    // Drivers are reloaded around the pickup pin, which for a pickup edit is the
                    // pin just placed.
                    loadAllAvailableDriver(riderMarker.getPosition());

                    // Fills the card that pickupSelectedMap names with the target's address.
                    getAddressByLatLng(mMap.getCameraPosition().target);
                }

                // The real pin now stands where the overlay was, so the overlay hides.
                if (isLocationSet) {
                    llLocationMarker.setVisibility(View.GONE);
                }

            }
        });

        // While the rider drags, the pin of the location being edited is removed and the centre
        // overlay is shown in its place. During a switch animation, the flag is instead cleared
        // after 1 s, the animation length switchCardLocation uses.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (!isSwitchLocationPin) {
                    if (isLocationSet) {
                        if (pickupSelectedMap) {
                            if (riderMarker != null) {
                                riderMarker.remove();
                            }
                        } else {
                            if (destinationMarker != null) {
                                destinationMarker.remove();
                            }
                        }
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSwitchLocationPin = false;
                        }
                    }, 1000);
                }

                if (!isSwitchLocationPin) {
                    llLocationMarker.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A box test in degrees, not a distance: true only when both the latitude and the longitude
     * difference from center are below sector. With 9.9, (25.0, -100.0) against (25.5279677,
     * -103.2363551) differs by about 0.53 and 3.24, so it is in range; a point exactly sector
     * degrees away is out.
     */
    private boolean isOnRange(LatLng center, LatLng position, Double sector) {
        boolean isOnRangeLat = false;
        boolean isOnRangeLng = false;

        Double sectorLat;
        Double sectorLng;

        Double sectorLatAbs;
        Double sectorLngAbs;

        sectorLat = position.latitude - center.latitude;
        sectorLng = position.longitude - center.longitude;

        sectorLatAbs = sectorLat;
        sectorLngAbs = sectorLng;

        if (sectorLat < 0) {
            sectorLatAbs = sectorLat * -1;
        }

        if (sectorLng < 0) {
            sectorLngAbs = sectorLng * -1;
        }

        if (sectorLatAbs < sector && sectorLatAbs >= 0) {
            isOnRangeLat = true;
        }

        if (sectorLngAbs < sector && sectorLngAbs >= 0) {
            isOnRangeLng = true;
        }

        return isOnRangeLat && isOnRangeLng;

    }

    /**
     * Resets the screen to start, then every 2 s shows clStatus when the network is down. It never
     * hides clStatus; only btnRetry does. Each call from onCreateView and onResume cancels the timer
     * held in timerNetwork and starts a new one, and onPause cancels it.
     */
    private void setStatus() {
        setStartStatus();

        //validating Internet
        if (timerNetwork != null)
            timerNetwork.cancel();
        timerNetwork = new Timer();
        timerNetwork.schedule(new TimerTask() {
            @Override
            public void run() {
                appCompatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!network.availableNetwok()) {
                            clStatus.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }, 0, 2000);
    }

    /**
     * Sets the shared car type that every driver query reads and highlights its tile. It then
     * removes all driver markers and reloads drivers around the pickup pin, or around the device
     * position if there is no pin.
     */
    private void changeCarType(String type) {
        Common.carType = type;

        EvaluatorHelper.evaluateCarType(type, new EvaluatorHelper.CarTypeEvaluatorInterface() {
            @Override
            public void isAuto() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
            }

            @Override
            public void isMini() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
            }

            @Override
            public void isMicro() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
            }

            @Override
            public void isSedan() {
                ivCarAuto.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMini.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarMicro.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_disabled));
                ivCarSedan.setBackground(appCompatActivity.getDrawable(R.drawable.btn_car_type_enabled));
            }
        });

        //Clearing AllInfoCars
        for (int i = driversMarkers.size() - 1; i >= 0; i--) {
            // Walks from the end, so removing by index does not shift entries still to be visited.
            driversMarkers.get(i).remove();
            driversMarkers.remove(i);
        }


        //loadingCars again
        if (riderMarker != null) {
            loadAllAvailableDriver(riderMarker.getPosition());
        } else {
            if (Common.currenLocation != null) {
                loadAllAvailableDriver(Common.currenLocation);
            }
        }

    }

    /**
     * Start screen: map gestures back on; location cards, Ride Now and the current-location button
     * shown; every booking card hidden. driverFound is reset so the next findDriver can claim a
     * driver.
     */
    private void setStartStatus() {

        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(true);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(true);
            mMap.getUiSettings().setRotateGesturesEnabled(true);
        }

        localStatus = "start";

        llLocations.setVisibility(View.VISIBLE);
        cvRideNow.setVisibility(View.VISIBLE);
        cvCurrentLocation.setVisibility(View.VISIBLE);

        clWTG.setVisibility(View.GONE);
        cvEstimateCash.setVisibility(View.GONE);
        cvCallDriver.setVisibility(View.GONE);
        clFinalLocations.setVisibility(View.GONE);
        cvSearchingCar.setVisibility(View.GONE);
        cvConfirmBook.setVisibility(View.GONE);
        cvServiceUnavailable.setVisibility(View.GONE);

        Common.driverFound = false;
    }

    /**
     * Opens the search panel over the location cards. localStatus is left unchanged, so
     * onCameraIdle still restores the previous screen.
     */
    private void setSearchStatus() {
        clWTG.setVisibility(View.VISIBLE);
        llLocations.setVisibility(View.GONE);
        cvEstimateCash.setVisibility(View.GONE);
        cvCallDriver.setVisibility(View.GONE);
        cvConfirmBook.setVisibility(View.GONE);
        llLocationMarker.setVisibility(View.GONE);
        cvServiceUnavailable.setVisibility(View.GONE);
    }

    /**
     * Confirm screen: the map is frozen, the card texts are copied to the final summary, and the
     * fare is requested. It reads the positions of both pins, and btnRideNow reaches it only after
     * a destination pin is placed.
     */
    private void setConfirmBookStatus() {

        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(false);
            mMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
        }

        localStatus = "confirm";

        // The summary copies whatever text the cards show at this moment.
        tvFinalDestination.setText(tvDestination.getText().toString());
        tvFinalPickup.setText(tvPickup.getText().toString());

        llLocations.setVisibility(View.GONE);
        cvRideNow.setVisibility(View.GONE);
        cvCurrentLocation.setVisibility(View.GONE);

        clFinalLocations.setVisibility(View.VISIBLE);
        cvConfirmBook.setVisibility(View.VISIBLE);
        cvServiceUnavailable.setVisibility(View.GONE);

        Common.driverFound = false;

        calculateCashFare(riderMarker.getPosition(), destinationMarker.getPosition());

    }

    /**
     * Searching screen: the map is frozen, the searching card names the selected type, and
     * findDriver starts through requestPickup.
     */
    private void setSearchingCarStatus() {

        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(false);
            mMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
        }

        localStatus = "searchCar";

        cvSearchingCar.setVisibility(View.VISIBLE);

        clFinalLocations.setVisibility(View.GONE);
        cvConfirmBook.setVisibility(View.GONE);
        cvServiceUnavailable.setVisibility(View.GONE);

        EvaluatorHelper.evaluateCarType(Common.carType, new EvaluatorHelper.CarTypeEvaluatorInterface() {
            @Override
            public void isAuto() {
                tvSearchingCarState.setText(getText(R.string.looking_for_auto));
            }

            @Override
            public void isMini() {
                tvSearchingCarState.setText(getText(R.string.looking_for_mini));
            }

            @Override
            public void isMicro() {
                tvSearchingCarState.setText(getText(R.string.looking_for_micro));
            }

            @Override
            public void isSedan() {
                tvSearchingCarState.setText(getText(R.string.looking_for_sedan));
            }
        });

        requestPickup(Common.userID);
    }

    /**
     * Driver-found screen, shown by findDriver as soon as a driver is claimed: the driver and fare
     * cards are shown, the searching card is hidden, and the map stays frozen.
     */
    private void setCarFoundStatus() {

        if (mMap != null) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(false);
            mMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
        }


        localStatus = "carFound";

        cvCallDriver.setVisibility(View.VISIBLE);
        cvEstimateCash.setVisibility(View.VISIBLE);

        cvSearchingCar.setVisibility(View.GONE);

        clFinalLocations.setVisibility(View.VISIBLE);
        cvRideNow.setVisibility(View.GONE);
        cvCurrentLocation.setVisibility(View.GONE);
        cvServiceUnavailable.setVisibility(View.GONE);
    }

    /**
     * Gestures stay on so the rider can drag back into a served area; only onCameraIdle calls
     * this, after mMap is set.
     */
    private void setServiceUnavailable() {

        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);

        cvServiceUnavailable.setVisibility(View.VISIBLE);
        cvRideNow.setVisibility(View.GONE);
    }

    /**
     * Estimate for auto. The label shows the calculating text while a GeoFire query runs on
     * AvailableDrivers/auto at radiusAuto km around the pickup pin, or around the device position
     * without one. The first driver to enter stops the query and asks Directions for the driving
     * time to it, while an empty pass retries one km wider.
     */
    private void getEstimateTimeAuto() {

        tvTimeAuto.setText(getString(R.string.calculated_ellipsis));

        DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("AvailableDrivers").child("auto");
        GeoFire gfd = new GeoFire(driverLocation);
        GeoQuery geoQuery;

        if (riderMarker != null) {
            geoQuery = gfd.queryAtLocation(new GeoLocation(riderMarker.getPosition().latitude, riderMarker.getPosition().longitude), radiusAuto);
        } else {
            geoQuery = gfd.queryAtLocation(new GeoLocation(Common.currenLocation.latitude, Common.currenLocation.longitude), radiusAuto);
        }

        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // One driver is enough for an estimate, so the query stops reporting at the first
                // key.
                geoQuery.removeAllListeners();
                if (!autoFound) {
                    autoFound = true;

                    // Without a pickup pin the found driver is not timed, and the label keeps the
                    // calculating text.
                    if (riderMarker != null) {
                        calculateTimeToArrive(riderMarker.getPosition(),
                                new LatLng(location.latitude, location.longitude),
                                "auto");
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // This pass is over, so its query stops reporting. Widens only while nothing has
                // been found and the radius is below 5 km. Only the final empty pass writes no_autos.
                geoQuery.removeAllListeners();
                if (!autoFound && radiusAuto < 5) {
                    radiusAuto++;
                    getEstimateTimeAuto();
                } else {
                    if (!autoFound) {
                        tvTimeAuto.setText(getString(R.string.no_autos));
                    }
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });
    }

    /**
     * Same widening search as getEstimateTimeAuto, on AvailableDrivers/mini with radiusMini,
     * miniFound and tvTimeMini.
     */
    private void getEstimateTimeMini() {

        tvTimeMini.setText(getString(R.string.calculated_ellipsis));

        DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("AvailableDrivers").child("mini");
        GeoFire gfd = new GeoFire(driverLocation);
        GeoQuery geoQuery;

        if (riderMarker != null) {
            geoQuery = gfd.queryAtLocation(new GeoLocation(riderMarker.getPosition().latitude, riderMarker.getPosition().longitude), radiusMini);
        } else {
            geoQuery = gfd.queryAtLocation(new GeoLocation(Common.currenLocation.latitude, Common.currenLocation.longitude), radiusMini);
        }

        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                geoQuery.removeAllListeners();
                if (!miniFound) {
                    miniFound = true;

                    if (riderMarker != null) {
                        calculateTimeToArrive(riderMarker.getPosition(),
                                new LatLng(location.latitude, location.longitude),
                                "mini");
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Widens while the radius is below 5 km; after the 5 km pass finds nothing,
                // tvTimeMini shows no_autos.
                geoQuery.removeAllListeners();
                if (!miniFound && radiusMini < 5) {
                    radiusMini++;
                    getEstimateTimeMini();
                } else {
                    if (!miniFound) {
                        tvTimeMini.setText(getString(R.string.no_autos));
                    }
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });
    }

    /**
     * Same widening search as getEstimateTimeAuto, on AvailableDrivers/micro with radiusMicro,
     * microFound and tvTimeMicro.
     */
    private void getEstimateTimeMicro() {

        tvTimeMicro.setText(getString(R.string.calculated_ellipsis));

        DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("AvailableDrivers").child("micro");
        GeoFire gfd = new GeoFire(driverLocation);
        GeoQuery geoQuery;

        if (riderMarker != null) {
            geoQuery = gfd.queryAtLocation(new GeoLocation(riderMarker.getPosition().latitude, riderMarker.getPosition().longitude), radiusMicro);
        } else {
            geoQuery = gfd.queryAtLocation(new GeoLocation(Common.currenLocation.latitude, Common.currenLocation.longitude), radiusMicro);
        }

        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                geoQuery.removeAllListeners();
                if (!microFound) {
                    microFound = true;

                    if (riderMarker != null) {
                        calculateTimeToArrive(riderMarker.getPosition(),
                                new LatLng(location.latitude, location.longitude),
                                "micro");
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // With no micro driver, the passes run at 1, 2, 3, 4 and 5 km, and the fifth
                // writes no_autos.
                geoQuery.removeAllListeners();
                if (!microFound && radiusMicro < 5) {
                    radiusMicro++;
                    getEstimateTimeMicro();
                } else {
                    if (!microFound) {
                        tvTimeMicro.setText(getString(R.string.no_autos));
                    }
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });
    }

    /**
     * Same widening search as getEstimateTimeAuto, on AvailableDrivers/sedan with radiusSedan,
     * sedanFound and tvTimeSedan.
     */
    private void getEstimateTimeSedan() {

        tvTimeSedan.setText(getString(R.string.calculated_ellipsis));

        DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("AvailableDrivers").child("sedan");
        GeoFire gfd = new GeoFire(driverLocation);
        GeoQuery geoQuery;

        if (riderMarker != null) {
            geoQuery = gfd.queryAtLocation(new GeoLocation(riderMarker.getPosition().latitude, riderMarker.getPosition().longitude), radiusSedan);
        } else {
            geoQuery = gfd.queryAtLocation(new GeoLocation(Common.currenLocation.latitude, Common.currenLocation.longitude), radiusSedan);
        }

        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                geoQuery.removeAllListeners();
                if (!sedanFound) {
                    sedanFound = true;

                    if (riderMarker != null) {
                        calculateTimeToArrive(riderMarker.getPosition(),
                                new LatLng(location.latitude, location.longitude),
                                "sedan");
                    }
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // A driver found at, say, 3 km ends the widening at that pass, and
                // calculateTimeToArrive fills tvTimeSedan.
                geoQuery.removeAllListeners();
                if (!sedanFound && radiusSedan < 5) {
                    radiusSedan++;
                    getEstimateTimeSedan();
                } else {
                    if (!sedanFound) {
                        tvTimeSedan.setText(getString(R.string.no_autos));
                    }
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });
    }

    /**
     * Driving time from the pickup to one driver. It is taken as Directions' readable duration
     * text from the first route's first leg and written to the label named by carType. The
     * parameter riderMarker is a LatLng and hides the field of the same name.
     */
    private void calculateTimeToArrive(LatLng riderMarker, LatLng location, String carType) {

        try {
            String requestApi = URLHelper.maps_base + "directions/json?"+
                    "mode=driving&" +
                    "transit_routing_preference=less_driving&" +
                    "origin="+ riderMarker.latitude+","+riderMarker.longitude+"&" +
                    "destination="+location.latitude+","+ location.longitude +
                    "&key=" + getResources().getString(R.string.google_direction_api);
            // Retrofit's enqueue runs the request off the UI thread and calls back on it, so the
            // labels can be set in onResponse.
            mServiceGoogle.getPath(requestApi)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try{

                                JSONObject jsonObject = new JSONObject(response.body());
                                JSONArray routes = jsonObject.getJSONArray("routes");

                                // An empty routes array throws here, and the catch leaves the
                                // label as it was.
                                JSONObject object = routes.getJSONObject(0);
                                JSONArray legs = object.getJSONArray("legs");
                                JSONObject legsObject = legs.getJSONObject(0);

                                JSONObject distance = legsObject.getJSONObject("distance");
                                String distance_txt = distance.getString("text");

                                JSONObject duration = legsObject.getJSONObject("duration");

                                final String duration_txt = duration.getString("text");

                                // The text goes straight into the label, for example "7 mins".
                                EvaluatorHelper.evaluateCarType(carType, new EvaluatorHelper.CarTypeEvaluatorInterface() {
                                    @Override
                                    public void isAuto() {
                                        tvTimeAuto.setText(duration_txt);
                                    }

                                    @Override
                                    public void isMicro() {
                                        tvTimeMicro.setText(duration_txt);
                                    }

                                    @Override
                                    public void isMini() {
                                        tvTimeMini.setText(duration_txt);
                                    }

                                    @Override
                                    public void isSedan() {
                                        tvTimeSedan.setText(duration_txt);
                                    }
                                });

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // On failure the error message is toasted and the label keeps its
                            // previous text.
                            Toast.makeText(appCompatActivity, ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the rider's favourites under RiderFavLocations/<userID> once, replaces
     * Common.favPlaces with them, and rebuilds the default places list so they appear at once.
     */
    private void loadFavLocations() {

        favLocations.child(Common.userID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Common.favPlaces = new ArrayList<>();
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                            FavPlace favPlace = postSnapShot.getValue(FavPlace.class);
                            Common.favPlaces.add(favPlace);
                        }

                        initPlacesDefault();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    /**
     * true selects pickup, false destination. It highlights the active card and shows the matching
     * address line and overlay icon. If that location already has a pin, the camera animates to it
     * over 1 s with isSwitchLocationPin set, so the move neither deletes the pin nor shows the
     * overlay. The mode is stored last.
     */
    private void switchCardLocation(boolean typeLocation) {

        if (typeLocation) {
            cvCurrentLocation.setVisibility(View.VISIBLE);

            tvDestinationLocation.setVisibility(View.GONE);
            tvPickupLocation.setVisibility(View.VISIBLE);
            cvPickup.setCardBackgroundColor(Color.WHITE);
            cvPickup.bringChildToFront(cvDestination);
            cvDestination.setCardBackgroundColor(getResources().getColor(R.color.backgroundCardDisabled));

            ivSetLocationMarker.setImageDrawable(getResources().getDrawable(R.drawable.marker));

            if (riderMarker != null) {
                isSwitchLocationPin = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(riderMarker.getPosition(), 15), 1000, null);
                llLocationMarker.setVisibility(View.GONE);
            }

        } else {
            cvCurrentLocation.setVisibility(View.GONE);

            tvDestinationLocation.setVisibility(View.VISIBLE);
            tvPickupLocation.setVisibility(View.GONE);
            cvDestination.bringChildToFront(cvPickup);
            cvPickup.setCardBackgroundColor(getResources().getColor(R.color.backgroundCardDisabled));
            cvDestination.setCardBackgroundColor(Color.WHITE);

            ivSetLocationMarker.setImageDrawable(getResources().getDrawable(R.drawable.destination_marker));

            if (destinationMarker != null) {
                isSwitchLocationPin = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationMarker.getPosition(), 15), 1000, null);
                llLocationMarker.setVisibility(View.GONE);
            }

        }
        pickupSelectedMap = typeLocation;
    }

    /**
     * Finds the child map fragment with id map and asks for the map, which arrives in onMapReady.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Starts location updates; onResume starts them too.
     */
    @Override
    public void onStart() {
        super.onStart();
        location.inicializeLocation();
        isOpen = true;
    }

    /**
     * Clears a destination that has no pin, restarts the estimate timer when the device position
     * is known, and calls setStatus, which also returns the screen to start on every resume.
     * Drivers are reloaded only once the map exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (destinationMarker == null) {
            Common.destinationLocation = null;
        }

        if (Common.currenLocation != null) {
            setEstimateTimeCars();
        }

        setStatus();

        location.inicializeLocation();
        isOpen = true;

        //Loading Drivers again
        if (riderMarker != null && mMap != null) {
            loadAllAvailableDriver(riderMarker.getPosition());
        } else {
            if (Common.currenLocation != null && mMap != null) {
                loadAllAvailableDriver(Common.currenLocation);
            }
        }

    }

    /**
     * Stops both timers; an estimate tick already queued on the UI thread sees isOpen false and
     * skips the searches.
     */
    @Override
    public void onPause() {
        super.onPause();
        isOpen = false;

        if (timerEstimateTimeCars != null)
            timerEstimateTimeCars.cancel();

        if (timerNetwork != null)
            timerNetwork.cancel();
    }

    /**
     * Stops location updates.
     */
    @Override
    public void onStop() {
        super.onStop();
        location.stopUpdateLocation();
        isOpen = false;
    }

    /**
     * Detaches the AvailableDrivers listener so it no longer redraws markers for this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driversListener != null)
            driversAvailable.removeEventListener(driversListener);
        driversListener = null;
    }

    /**
     * Without a chosen pickup, puts the pin on the device position; the first time, the camera
     * also jumps there at zoom 15 and a circle is drawn around it. It then registers the
     * AvailableDrivers listener once and loads the drivers around the pin or the device position.
     */
    @SuppressLint("MissingPermission")
    private void displayLocation() {
        if (Common.currenLocation != null) {

            if (Common.pickupLocation == null) {
                if (riderMarker != null) {
                    riderMarker.remove();
                }

                riderMarker = mMap.addMarker(new MarkerOptions()
                        .position(Common.currenLocation)
                        .title(getResources().getString(R.string.you))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));

                if (!isLocationSet) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Common.currenLocation, 15.0f));
                    mMap.addCircle(
                            new CircleOptions().center(Common.currenLocation)
                                    .radius(12427)
                                    .strokeWidth(0f)
                                    .fillColor(0x1442D7F4)
                    );
                }
                isLocationSet = true;

            }

            // Kept in the field so onDestroy detaches the listener from the same reference.
            driversAvailable = FirebaseDatabase.getInstance().getReference("AvailableDrivers");

            // Any change anywhere under AvailableDrivers redraws the driver markers around the
            // pickup marker or the device location. It is added once and removed in onDestroy.
            if (driversListener == null)
                driversListener = driversAvailable.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (riderMarker != null) {
                            loadAllAvailableDriver(riderMarker.getPosition());
                        } else {
                            if (Common.currenLocation != null)
                                loadAllAvailableDriver(Common.currenLocation);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            //Load All Available Drivers in the distance
            if (riderMarker != null) {
                loadAllAvailableDriver(riderMarker.getPosition());
            } else {
                if (Common.currenLocation != null)
                    loadAllAvailableDriver(Common.currenLocation);
            }
        }
    }


    /**
     * Only a marker titled exactly "Destination" is handled: its pin goes, the destination is
     * cleared and locationSelected is reset.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getTitle().equals("Destination")) {
            destinationMarker.remove();
            Common.destinationLocation = null;
            locationSelected = false;
        }
    }

    /**
     * Tries again to draw the device pin once the permission answer arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        displayLocation();
    }

    /**
     * Builds the default list: the Home, Gym and Work shortcuts with their icons, then one heart
     * entry per favourite with its name and coordinates, and shows it.
     */
    private void initPlacesDefault() {
        placesDefault = new ArrayList<>();

        Results resultsHome = new Results();
        resultsHome.geometry = new Geometry();
        resultsHome.geometry.location = new com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Location();
        resultsHome.formatted_address = "Home";
        resultsHome.iconPlace = R.drawable.ic_home;

        Results resultsGym = new Results();
        resultsGym.geometry = new Geometry();
        resultsGym.geometry.location = new com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Location();
        resultsGym.formatted_address = "Gym";
        resultsGym.iconPlace = R.drawable.ic_dumbbell;

        Results resultsWork = new Results();
        resultsWork.geometry = new Geometry();
        resultsWork.geometry.location = new com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Location();
        resultsWork.formatted_address = "Work";
        resultsWork.iconPlace = R.drawable.ic_briefcase;

        if (Common.userLocations.home != null) {
            resultsHome.geometry.location.lat = String.valueOf(Common.userLocations.home.latitude);
            resultsHome.geometry.location.lng = String.valueOf(Common.userLocations.home.longitude);
        } else if (Common.userLocations.gym != null) {
            resultsGym.geometry.location.lat = String.valueOf(Common.userLocations.gym.latitude);
            resultsGym.geometry.location.lng = String.valueOf(Common.userLocations.gym.longitude);
        } else if (Common.userLocations.work != null) {
            resultsWork.geometry.location.lat = String.valueOf(Common.userLocations.work.latitude);
            resultsWork.geometry.location.lng = String.valueOf(Common.userLocations.work.longitude);
        }

        placesDefault.add(resultsHome);
        placesDefault.add(resultsGym);
        placesDefault.add(resultsWork);

        // Favourite coordinates are stored as strings, which the click handler parses back with
        // Double.valueOf.
        for (FavPlace favPlace : Common.favPlaces) {
            Results resultsFav = new Results();
            resultsFav.geometry = new Geometry();
            resultsFav.geometry.location = new com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Location();
            resultsFav.formatted_address = favPlace.getPlaceName();

            resultsFav.geometry.location.lat = String.valueOf(favPlace.getLat());
            resultsFav.geometry.location.lng = String.valueOf(favPlace.getLng());
            resultsFav.iconPlace = R.drawable.ic_heart;

            placesDefault.add(resultsFav);
        }

        implementRecyclerView(placesDefault);

    }

    /**
     * Shows results and handles a tap. An empty search text means the list is placesDefault: Home,
     * Gym and Work use the saved locations, or open DefineLocation when unset, and other entries
     * use their own coordinates. Otherwise the list holds search results, accepted only within 9.9
     * degrees of a served centre. An accepted tap sets the pickup or destination per
     * pickupSelectedMap and places its pin with a camera animation.
     */
    public void implementRecyclerView(final ArrayList<Results> results) {
        placesAdapter = new PlacesAdapter(appCompatActivity, results, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Utilities.hideKeyboard(appCompatActivity);
                if (pickupSelectedMap) {
                    // The card text is set before the checks below.
                    tvPickup.setText(results.get(position).formatted_address);
                } else {
                    tvDestination.setText(results.get(position).formatted_address);
                }

                clWTG.setVisibility(View.GONE);
                llLocations.setVisibility(View.VISIBLE);
                etLocation.clearFocus();

                // Empty text means placesDefault is on screen, so its positions match the tapped
                // row.
                if (etLocation.getText().toString().equals("")) {
                    if (Common.userLocations != null) {
                        // Shortcut names select the saved location; any other name is a favourite.
                        switch (placesDefault.get(position).formatted_address) {
                            case "Home":
                                if (Common.userLocations.getHome() != null) {
                                    if(pickupSelectedMap){
                                        Common.pickupLocation = Common.userLocations.getHome();
                                    }else{
                                        Common.destinationLocation = Common.userLocations.getHome();
                                    }
                                    etLocation.setText(results.get(position).formatted_address);
                                    setLocationSelected(pickupSelectedMap, true);
                                } else {
                                    // With no saved home, this opens DefineLocation to set it
                                    // instead of choosing a place.
                                    configUserLocation("home");
                                }
                                break;

                            case "Gym":
                                if (Common.userLocations.getGym() != null) {
                                    if(pickupSelectedMap){
                                        Common.pickupLocation = Common.userLocations.getGym();
                                    }else{
                                        Common.destinationLocation = Common.userLocations.getGym();
                                    }

                                    etLocation.setText(results.get(position).formatted_address);
                                    setLocationSelected(pickupSelectedMap, true);
                                } else {
                                    configUserLocation("gym");
                                }
                                break;

                            case "Work":
                                if (Common.userLocations.getWork() != null) {
                                    if(pickupSelectedMap){
                                        Common.pickupLocation = Common.userLocations.getWork();
                                    }else{
                                        Common.destinationLocation = Common.userLocations.getWork();
                                    }

                                    etLocation.setText(results.get(position).formatted_address);
                                    setLocationSelected(pickupSelectedMap, true);
                                } else {
                                    configUserLocation("work");
                                }
                                break;

                            default:
                                // A favourite: its stored coordinate strings become the chosen
                                // location.
                                etLocation.setText(results.get(position).formatted_address);

                                com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Location location = results.get(position).geometry.location;

                                if (pickupSelectedMap) {
                                    Common.pickupLocation = new LatLng(
                                            Double.valueOf(location.lat), Double.valueOf(location.lng));
                                } else {
                                    Common.destinationLocation = new LatLng(
                                            Double.valueOf(location.lat), Double.valueOf(location.lng));
                                }
                                setLocationSelected(pickupSelectedMap, true);

                                break;
                        }

                    } else {

                        //When locations are not configured, configure them

                        switch (placesDefault.get(position).formatted_address) {
                            case "Home":
                                configUserLocation("home");
                                break;

                            case "Gym":
                                configUserLocation("gym");
                                break;

                            case "Work":
                                configUserLocation("work");
                                break;
                        }

                    }

                } else {
                    com.valdevex.technogenr.ridertaxi.Model.PlacesAPI.Location location = results.get(position).geometry.location;

                    // Search results must lie within 9.9 degrees of latitude and of longitude of
                    // either centre; otherwise a toast explains and nothing is chosen.
                    if (!isOnRange(OdishaCenter,
                            new LatLng(Double.valueOf(location.lat), Double.valueOf(location.lng)), 9.9)) {

                        if (!isOnRange(MatamorosCenter,
                                new LatLng(Double.valueOf(location.lat), Double.valueOf(location.lng)), 9.9)) {
                            Toast.makeText(appCompatActivity,
                                    getString(R.string.service_unavailable_location), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    etLocation.setText(results.get(position).formatted_address);

                    if (pickupSelectedMap) {
                        Common.pickupLocation = new LatLng(
                                Double.valueOf(location.lat), Double.valueOf(location.lng));
                    } else {
                        Common.destinationLocation = new LatLng(
                                Double.valueOf(location.lat), Double.valueOf(location.lng));
                    }
                    setLocationSelected(pickupSelectedMap, true);

                }
            }
        });

        rvPlaces.setAdapter(placesAdapter);

    }

    /**
     * Marks a location as chosen and redraws its pin from Common.pickupLocation or
     * Common.destinationLocation, which callers set first. Placing a destination also enables Ride
     * Now.
     */
    private void setLocationSelected(boolean isPickup, boolean animateCamera) {
        locationSelected = true;

        if (isPickup) {
            if (riderMarker != null) {
                riderMarker.remove();
            }

            riderMarker = mMap.addMarker(new MarkerOptions()
                    .position(Common.pickupLocation)
                    .title(getResources().getString(R.string.you))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));

            // The camera follows only when asked; onCameraIdle passes false because the camera is
            // already there.
            if (animateCamera) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Common.pickupLocation, 15.0f));
            }

        } else {
            if (destinationMarker != null) {
                destinationMarker.remove();
            }

            destinationMarker = mMap.addMarker(new MarkerOptions()
                    .position(Common.destinationLocation)
                    .title(getResources().getString(R.string.destination))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_marker)));

            if (animateCamera) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Common.destinationLocation, 15.0f));
            }

            btnRideNow.setEnabled(true);
            btnRideNow.setVisibility(View.VISIBLE);
            btnFindDriverEnabled = true;
        }

    }

    /**
     * Every 10 s, starting at once, resets the four found flags and radii and reruns the four
     * estimate searches on the UI thread, skipping ticks while the screen is not open.
     */
    private void setEstimateTimeCars() {

        if (timerEstimateTimeCars != null)
            timerEstimateTimeCars.cancel();
        timerEstimateTimeCars = new Timer();
        timerEstimateTimeCars.schedule(new TimerTask() {
            @Override
            public void run() {
                appCompatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            autoFound = false;
                            miniFound = false;
                            microFound = false;
                            sedanFound = false;

                            radiusAuto = 1;
                            radiusMini = 1;
                            radiusMicro = 1;
                            radiusSedan = 1;

                            getEstimateTimeAuto();
                            getEstimateTimeMini();
                            getEstimateTimeMicro();
                            getEstimateTimeSedan();
                        }
                    }
                });
            }
        }, 0, 10000);

    }

    /**
     * Opens DefineLocation with typeLocation set to "home", "gym" or "work" so the rider can save
     * that place.
     */
    private void configUserLocation(String typeLocation) {
        Intent intent = new Intent(appCompatActivity, DefineLocation.class);
        intent.putExtra("typeLocation", typeLocation);
        startActivity(intent);
    }

    /**
     * Draws the drivers of the selected type around location. Each call numbers itself in
     * driversPass and clears all driver markers. While no pickup is chosen, it also moves the pin
     * there with a camera animation. Each driver key in range is looked up in DriversInformation
     * and drawn as a flat marker with the type's icon and a snippet holding its id.
     */
    public void loadAllAvailableDriver(final LatLng location) {
        final int pass = ++driversPass;

        //Clearing All Markers
        for (int i = driversMarkers.size() - 1; i >= 0; i--) {
            driversMarkers.get(i).remove();
            driversMarkers.remove(i);
        }

        // With no pickup chosen, the pin follows location, so each reload also recentres the
        // camera at zoom 15.
        if (Common.pickupLocation == null) {
            if (riderMarker != null) {
                riderMarker.remove();
            }

            riderMarker = mMap.addMarker(new MarkerOptions()
                    .position(location)
                    .title(appCompatActivity.getResources().getString(R.string.you))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));
        }


        DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("AvailableDrivers").child(Common.carType);
        GeoFire gfd = new GeoFire(driverLocation);

        // The radius comes from the distance field, so it is whatever earlier passes left.
        GeoQuery geoQuery = gfd.queryAtLocation(new GeoLocation(location.latitude, location.longitude), distance);
        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                FirebaseDatabase.getInstance().getReference("DriversInformation").child(key)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // A later call has cleared the markers since; its own pass draws
                                // this driver.
                                if (pass != driversPass)
                                    return;
                                User driver = dataSnapshot.getValue(User.class);
                                int resCar;

                                String markerName = driver.getName();

                                // mini and micro share one icon.
                                switch (Common.carType) {
                                    case "auto":
                                        resCar = R.drawable.car_auto;
                                        break;

                                    case "mini":
                                        resCar = R.drawable.car_mini_micro;
                                        break;

                                    case "micro":
                                        resCar = R.drawable.car_mini_micro;
                                        break;

                                    case "sedan":
                                        resCar = R.drawable.car_sedan;
                                        break;

                                    default:
                                        resCar = 0;
                                        break;
                                }

                                Marker infoDriverMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(location.latitude, location.longitude))
                                        .flat(true)
                                        .title(markerName)
                                        .snippet("Driver ID: " + dataSnapshot.getKey())
                                        .icon(BitmapDescriptorFactory.fromResource(resCar)));

                                driversMarkers.add(infoDriverMarker);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Widens by 1 km while distance <= LIMIT, so the queries run at 1, 2, 3, 4, 5 and
                // finally 6 km. Each wider pass calls this method again, which first clears every
                // marker. Drivers inside the smaller circle are found again by the wider query.
                // This pass is over, so its query stops reporting.
                geoQuery.removeAllListeners();
                if (distance <= LIMIT) {
                    distance++;
                    loadAllAvailableDriver(location);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });
    }

    private void requestPickup(String uid) {
        findDriver();
    }

    /**
     * Claims the first driver of the selected type around the device position. The first key
     * entered sets driverFound and driverID, shows the driver-found screen and loads the driver;
     * later keys are ignored through driverFound. An empty pass widens by 1 km; after 5 km, or on
     * a query error, a toast shows and the screen returns to start.
     */
    private void findDriver() {
        DatabaseReference driversAvailable = FirebaseDatabase.getInstance().getReference("AvailableDrivers").child(Common.carType);
        GeoFire gfd = new GeoFire(driversAvailable);

        // Centred on the device position, not on the chosen pickup.
        GeoQuery geoQuery = gfd.queryAtLocation(
                new GeoLocation(Common.currenLocation.latitude, Common.currenLocation.longitude), radius);
        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                if (!Common.driverFound) {
                    Common.driverFound = true;
                    Common.driverID = key;
                    setCarFoundStatus();
                    loadDriverInfo(Common.driverID);
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // The cap of 5 km matches the estimate searches, so no_autos and this toast cover
                // the same radius. This pass is over, so its query stops reporting.
                geoQuery.removeAllListeners();
                if (!Common.driverFound && radius < 5) {
                    radius++;
                    findDriver();
                } else {
                    if (!Common.driverFound) {
                        Toast.makeText(appCompatActivity, "No available any driver near you", Toast.LENGTH_SHORT).show();
                        setStartStatus();
                    }
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Toast.makeText(appCompatActivity, "No available any driver near you", Toast.LENGTH_SHORT).show();
                setStartStatus();
            }
        });
    }

    /**
     * Fare for the pickup-to-destination route, read from the first route's first leg. The
     * distance and duration values, in km and minutes, are priced by Common.getPrice, then reduced
     * by the current discount fraction. tvFee and tvCashDestination both get the same value, and
     * on any failure both keep their previous text.
     */
    private void calculateCashFare(LatLng pickupLocation, LatLng destinationLocation) {

        try {
            String requestApi = URLHelper.maps_base + "directions/json?"+
                    "mode=driving&" +
                    "transit_routing_preference=less_driving&" +
                    "origin="+ pickupLocation.latitude+","+pickupLocation.longitude+"&" +
                    "destination="+destinationLocation.latitude+","+ destinationLocation.longitude +
                    "&key=" + getResources().getString(R.string.google_direction_api);
            mServiceGoogle.getPath(requestApi)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try{

                                JSONObject jsonObject = new JSONObject(response.body());
                                JSONArray routes = jsonObject.getJSONArray("routes");

                                JSONObject object = routes.getJSONObject(0);
                                JSONArray legs = object.getJSONArray("legs");
                                JSONObject legsObject = legs.getJSONObject(0);

                                //Get distance
                                JSONObject distance = legsObject.getJSONObject("distance");
                                // The readable text may be in metres ("850 m"), so the distance is
                                // taken from its value in metres: 12300 becomes 12.3 km, which is
                                // what Common.getPrice receives.
                                Double distance_km = distance.getDouble("value") / 1000;

                                //calculate estimate time

                                JSONObject duration = legsObject.getJSONObject("duration");
                                // The text may hold hours too ("1 hour 5 mins"), so the minutes
                                // come from the value in seconds: 1500 becomes 25.
                                int duration_min = (int) Math.round(duration.getDouble("value") / 60);

                                // Two decimals; "#.00" prints no leading zero, so 0.5 shows as
                                // ".50" and 180 as "180.00".
                                DecimalFormat decimalFormat = new DecimalFormat("#.00");

                                // The pricing rule lives in Common.getPrice, which receives km and
                                // whole minutes.
                                Double total = Common.getPrice(distance_km, duration_min);
                                Log.d("DISCOUNT", Common.discount.discount);
                                // The discount is a fraction: a total of 200 with "0.1" gives 200
                                // - 20 = 180, and the reset value "0" leaves the total unchanged.
                                Double discount = Double.parseDouble(Common.discount.discount);
                                total = total - (total * discount);

                                tvFee.setText("₹"+decimalFormat.format(total));
                                tvCashDestination.setText("₹"+decimalFormat.format(total));

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Toast.makeText(appCompatActivity, ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fills the driver card from DriversInformation/<driverID>, or returns to the confirm screen
     * when no such record exists. Separately, it pins that driver on the map when the driver is
     * found within 3 km of the device position.
     */
    private void loadDriverInfo(final String driverID) {

        FirebaseDatabase.getInstance().getReference("DriversInformation")
                .child(driverID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User driver = dataSnapshot.getValue(User.class);

                if(driver == null){
                    setConfirmBookStatus();
                    return;
                }

                // The avatar loads only for a non-empty URL; otherwise the image keeps what it
                // showed.
                if (driver.getAvatarUrl() != null && !TextUtils.isEmpty(driver.getAvatarUrl())) {
                    Picasso.get().load(driver.getAvatarUrl()).into(imgAvatar);
                }
                tvName.setText(driver.getName());
                // Rates is stored as a string and parsed into the star value.
                ratingBar.setRating(Float.parseFloat(driver.getRates()));
                driverPhone = driver.getPhone();

                tvNameCarDriver.setText(driver.getCarName());

                // The car number is split across two labels: the first 6 characters when it is
                // longer than 10, otherwise the first 5, and then the last 4. "AB12CD3456" (10)
                // gives "AB12C" and "3456"; "AB12CD34567" (11) gives "AB12CD" and "4567".
                if(driver.getCarNumber().length() > 10) {
                    tvNumberCar1.setText(driver.getCarNumber().substring(0, 6));
                }else{
                    tvNumberCar1.setText(driver.getCarNumber().substring(0, 5));
                }

                tvNumberCar2.setText(driver.getCarNumber().substring(driver.getCarNumber().length()-4,
                        driver.getCarNumber().length()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        DatabaseReference driverInLocation = FirebaseDatabase.getInstance().getReference("AvailableDrivers").child(Common.carType);
        GeoFire gfd = new GeoFire(driverInLocation);

        // The marker drawn below is not kept in driversMarkers, so loadAllAvailableDriver's
        // clearing leaves it on the map.
        GeoQuery geoQuery = gfd.queryAtLocation(new GeoLocation(Common.currenLocation.latitude, Common.currenLocation.longitude), 3.0); //Center is Current Location, radius: 3 KM
        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // Only the claimed driver's key is drawn; other drivers in range are ignored.
                if (key.equals(driverID)) {
                    int resCar;

                    switch (Common.carType){
                        case "auto":
                            resCar = R.drawable.car_auto;
                            break;

                        case "mini":
                            resCar = R.drawable.car_mini_micro;
                            break;

                        case "micro":
                            resCar = R.drawable.car_mini_micro;
                            break;

                        case "sedan":
                            resCar = R.drawable.car_sedan;
                            break;

                        default:
                            resCar = 0;

                            break;

                    }

                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.latitude, location.longitude))
                            .title("You")
                            .icon(BitmapDescriptorFactory.fromResource(resCar)));

                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {

            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });

    }

    /**
     * Reverse geocodes a point and writes the first result's formatted address into the pickup or
     * destination card, whichever pickupSelectedMap names when the response arrives. No result, or
     * an empty address, leaves the card text unchanged.
     */
    private void getAddressByLatLng(LatLng addressPicked) {

        String parameterLatLng = "latlng=" + addressPicked.latitude + "," + addressPicked.longitude;
        String parameterKey = "&key=" + getResources().getString(R.string.google_direction_api);
        String url = URLHelper.maps_base + "geocode/json?" + parameterLatLng + parameterKey;

        Log.d("URL_PLACE_LOCATION", url);
        network.httpRequest(url, new HttpResponse() {
            @Override
            public void httpResponseSuccess(String response) {

                GeoCodingAPI geoCodingAPI = new Gson().fromJson(response, GeoCodingAPI.class);

                String formatted_address = "";

                if (geoCodingAPI.results != null && !geoCodingAPI.results.isEmpty()
                        && !geoCodingAPI.results.get(0).formatted_address.equals("")) {
                    formatted_address = geoCodingAPI.results.get(0).formatted_address;
                }

                if (!formatted_address.equals("")) {
                    if (pickupSelectedMap) {
                        tvPickup.setText(formatted_address);
                    } else {
                        tvDestination.setText(formatted_address);
                    }
                }
            }
        });

    }
}
