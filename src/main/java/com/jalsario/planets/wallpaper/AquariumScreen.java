/*
 * Builds and draws one animated wallpaper scene with libGDX. A scene description is read from XML
 * into model objects, and these drive the point lights, a texture atlas of static, tweened and ray
 * decals, 2D particle effects drawn in 3D space, and 3D models loaded in the background. The
 * constructor runs setup in a fixed order: lights, assets, decals and particles all read the
 * parsed scene, and the camera limits need both the screen size and the camera. Each render call
 * advances animations, tweens, particles and moving instances, pans the camera from the
 * wallpaper's touch offset, polls the asset loader, and then draws models, depth-sorted decals and
 * particles. changeScene only records the request; the next render builds a replacement screen and
 * schedules this one's disposal.
 */
package com.jalsario.planets.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.StreamUtils;
import com.gdxuser.util.CustomAnimationController;
import com.gdxuser.util.DecalSprite;
import com.model.DecalWrapper;
import com.model.FishesScene;
import com.model.ModelWrapper;
import com.model.Movement;
import com.model.MyAnimatedDecal;
import com.model.MyDecalInfo;
import com.model.MyFishData;
import com.model.MyInstance;
import com.model.MyLight;
import com.model.MyModelInfo;
import com.model.MyParticleSystemInfo;
import com.model.ParticleSystemWrapper;
import com.model.Rotation;
import com.model.SceneInfo;
import com.jalsario.planets.animation.AnimationManager;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.wallpaper.animation.AnimationFactory;
import com.jalsario.planets.wallpaper.animation.NewSpriteAccessor;
import com.jalsario.planets.wallpaper.entity.Fish;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements the libGDX Screen contract, but only render, resize and dispose do work; pause,
 * resume, hide and show are empty.
 */
public class AquariumScreen implements Screen {

    /**
     * Root of every asset path; scene files are resolved as this prefix plus scene name plus "/"
     * plus file name.
     */
    public final static String ASSETS_DATA_FOLDER_PATH = "data/";

    /**
     * Passed to PerspectiveCamera, which treats it as the vertical field of view, and read back in
     * initCameraParameters to work out how much of the background is visible.
     */
    public static final int HUMAN_FIELD_OF_VIEW = 67; //degrees
    public static final float FISH_SPEED_TO_ANIMATION_RATIO = 5f;

    private static final String SCENE_XML_FILENAME = "scene.xml";
    private static final String CLOWN_FISH_TEXTURE = "data/clownfish.jpg";
    private static final String MODEL_EXTENSION_G3DB = ".g3db";
    private static final String TEXTURE_ATLAS_EXTENSION = ".atlas";

    private static final Matrix4 MATRIX4 = new Matrix4();
    private static final Vector3 VECTOR3 = new Vector3(0, 0, 1);

    private Random random = new Random(new Date().getTime());

    private float screenAspectRatio;

    /**
     * Width in scene units that the camera may pan across, computed in initCameraParameters as the
     * background width minus the visible width; it is positive only while the background is wider
     * than the view.
     */
    private double cameraDx;
    private float cameraMinX;
    private float cameraMaxX;
    /**
     * Screen offsets at which the camera reaches cameraMinX and cameraMaxX, obtained by running
     * those limits through sceneToScreenCoordinates.
     */
    private float cameraMinScreenX;
    private float cameraMaxScreenX;
    /**
     * Scales a screen offset into camera movement in both conversion methods; at 0.5 a given swipe
     * moves the camera half as far as the unscaled mapping would.
     */
    public static float CAMERA_MOVEMENT_FACTOR = 0.5f;

    /**
     * Starts at zero, so the first delta in updateAnimationManager is huge and gets capped at 0.1
     * seconds.
     */
    private long lastUpdateTime;

    public ArrayList<Fish> fishes = new ArrayList<Fish>();
    public ArrayList<DecalSprite> plants = new ArrayList<DecalSprite>();
    public ArrayList<DecalSprite> fixedDecals = new ArrayList<DecalSprite>();

    private ModelInstance planet;

    private ArrayList<MyInstance> modelsToRender = new ArrayList<>();

    public TweenManager tweenManager = new TweenManager();
    /**
     * Start as empty arrays so the render loops have nothing to do until createScene replaces them
     * with one entry per scene item.
     */
    MyInstance[] staticDecals = new MyInstance[0];
    Decal[] animatedDecals = new Decal[0];
    Decal[] rays = new Decal[0];

    /**
     * Holds one controller per loaded model that has at least one animation; render advances each
     * one every frame.
     */
    List<CustomAnimationController> animationList = new ArrayList<>();

    private boolean showRays = true;
    private boolean showBubbles = true;
    private boolean showPlankton = true;
    private boolean showFishes = true;

    private AquariumWallpaper aquariumWallpaper;

    private SceneInfo sceneInfo;
    private String currentSceneName;

    private FishGame game;
    private FishApplication application;

    public PerspectiveCamera cam;

    private AndroidFiles androidFiles;

    public ModelBatch modelBatch;
    private SpriteBatch spriteBatch;
    public AssetManager assets;
    /**
     * Set in loadAssets and cleared in doneLoading; while it is true, render polls the
     * AssetManager each frame.
     */
    public boolean loading;

    private DecalBatch decalBatch;
    private TextureAtlas atlas;

    public Model boxModel;
    public Model fishModel;

    private Environment environment;

    private ParticleSystem particleSystem3d;
    private ParticleEffect originalBubblesEffect3d;
    private ParticleEffect bubblesEffect3d;

    private BillboardParticleBatch particleBatch;

    private float totalTime = 0;
    private int totalFrames = 0;
    private boolean shouldBenchmark = true;

    /**
     * Last touch offset read from the wallpaper, taken in the constructor and refreshed at the end
     * of each render update.
     */
    private float screenOffsetX;

    private CatmullRomSpline<Vector3> catmull;
    private Vector3[] pointsArray;

    private int screenWidth;
    private int screenHeight;

    public MyInstance[] particleEffectsBubbles;
    /**
     * Pending scene recorded by changeScene; a non-null value makes the next render build a new
     * screen for it and then reset this to null.
     */
    private SceneInfo sceneToChangeTo;
    /**
     * Parsed scene.xml content; lights, assets, decals and particles are all built from it, so
     * loadSceneData must run before any of them.
     */
    private FishesScene currentSceneData;

    public AquariumScreen(
            AquariumWallpaper aquariumWallpaper, SceneInfo sceneInfo, FishGame game) {
        this.aquariumWallpaper = aquariumWallpaper;
        this.sceneInfo = sceneInfo;
        this.currentSceneName = sceneInfo.getName();
        this.game = game;
        this.application = FishApplication.getInstance();
        // Registers this instance as the application's current screen before setup starts, so a
        // screen is already registered even if later loading throws.
        application.setCurrentScreen(this);
        configure();
        // Lets one tween animate up to four values at once, above the tween engine's default limit
        // of three.
        Tween.setCombinedAttributesLimit(4);
        // Must come before createLights, loadAssets, createScene and createParticles, because all
        // of them read currentSceneData.
        loadSceneData();
        environment = new Environment();

        // Runs after the Environment is created on the previous line, since each light is added to
        // it.
        createLights();

        // Creating camera
        cam = new PerspectiveCamera(HUMAN_FIELD_OF_VIEW, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        // The camera sits seven units out on z and faces the origin; initCameraParameters measures
        // its distance to the background plane at z = 1 from this z.
        cam.position.set(0f, 0f, 7f);
        cam.near = 0.1f;
        cam.far = 300;
        cam.update();


        modelBatch = new ModelBatch();
        spriteBatch = new SpriteBatch();

        assets = new AssetManager();

        androidFiles = new AndroidFiles(application.getAssets());

        // Only queues models for background loading; render finishes the work through
        // assets.update() and doneLoading.
        loadAssets();

        // The comparator is an inner class that reads cam, so the camera has to exist before the
        // decal batch's strategy is built.
        GroupStrategy strategy = new CameraGroupStrategy(cam, new ZStrategyComparator());
        decalBatch = new DecalBatch(strategy);

        // The Decal accessor is registered before createScene, because createScene builds tweens
        // whose targets are decals.
        Tween.registerAccessor(Decal.class, new NewSpriteAccessor());

        createScene();

        // Screen metrics go first: initCameraParameters needs screenAspectRatio and screenWidth
        // from this call.
        initScreenParameters();
        initCameraParameters();

        createParticles();
        // Starts from the wallpaper's current swipe position so the first frame is not drawn at a
        // stale offset.
        screenOffsetX = aquariumWallpaper.getTotalTouchOffsetScreenX();
    }

    /**
     * Copies the four display toggles from application settings; it is public, so it can be called
     * again to reapply changed settings.
     */
    public void configure() {
        showBubbles = application.isBubblesEnabled();
        showPlankton = application.isPlanktonEnabled();
        showRays = application.isRaysEnabled();
        showFishes = application.isFishesEnabled();
    }

    /**
     * Builds one 2D particle effect per particle system in the scene, loading the effect file from
     * the scene folder and looking up its images in that same folder. Each effect is wrapped with
     * its movement and no rotation. An empty list gives an empty array, so render and dispose skip
     * particles.
     */
    private void createParticles() {
        particleEffectsBubbles = new MyInstance[currentSceneData.getParticleSystems().length];

        for (int i = 0; i < currentSceneData.getParticleSystems().length; i++) {
            MyParticleSystemInfo particleSystem = currentSceneData.getParticleSystems()[i];
            com.badlogic.gdx.graphics.g2d.ParticleEffect particleEffect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
            particleEffect.load(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() + "/" + particleSystem.getFile()),
                    getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName()));
            ParticleSystemWrapper particleWrapper = new ParticleSystemWrapper(particleEffect, particleSystem);
            MyInstance particleInstance = new MyInstance(particleWrapper,
                    particleSystem.getMovement(), null);
            particleEffectsBubbles[i] = particleInstance;
        }
    }

    /**
     * Queues the model of every fish type and every scene model as paths like data/<name>.g3db.
     * Only the scene models are turned into instances later, in doneLoading.
     */
    private void loadAssets() {
        for (MyFishData fish : application.getFishData()) {
            assets.load(ASSETS_DATA_FOLDER_PATH + fish.getName() + MODEL_EXTENSION_G3DB, Model.class);
        }

        for (MyModelInfo planet : currentSceneData.getModels()) {
            assets.load(ASSETS_DATA_FOLDER_PATH + planet.getModel() + MODEL_EXTENSION_G3DB, Model.class);
        }
        loading = true;
    }

    /**
     * Adds one point light per scene entry, built from its RGB colour, position and intensity.
     */
    private void createLights() {
        for (MyLight light : currentSceneData.getLights()) {
            environment.add(new PointLight().set(light.getRed(),
                    light.getGreen(),
                    light.getBlue(),
                    light.getX(),
                    light.getY(),
                    light.getZ(),
                    light.getIntensity()));
        }
    }

    /**
     * Parses scene.xml into a FishesScene object. NoTypePermission.NONE first clears every
     * permission, then only nulls, primitives, arrays, the listed classes and com.model types may
     * be created. Unknown elements are skipped rather than failing the parse.
     */
    private void loadSceneData() {
        XStream xstream = new XStream();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[]{
                FishesScene.class, MyLight.class, MyParticleSystemInfo.class, MyDecalInfo.class,
                MyAnimatedDecal.class, MyModelInfo.class, Rotation.class, Movement.class,
                ArrayList.class, String.class});
        xstream.allowTypesByWildcard(new String[]{"com.model.*"});
        xstream.ignoreUnknownElements();
        // The aliases map XML element names to classes; each list element such as lights, rays or
        // models becomes an ArrayList of the item class aliased next to it.
        xstream.alias("scene", FishesScene.class);
        xstream.alias("lights", ArrayList.class);
        xstream.alias("light", MyLight.class);
        xstream.alias("particleSystems", ArrayList.class);
        xstream.alias("plankton", ArrayList.class);
        xstream.alias("particleSystem", MyParticleSystemInfo.class);
        xstream.alias("staticDecals", ArrayList.class);
        xstream.alias("decal", MyDecalInfo.class);
        xstream.alias("animatedDecals", ArrayList.class);
        xstream.alias("rays", ArrayList.class);
        xstream.alias("animatedDecal", MyAnimatedDecal.class);
        xstream.alias("models", ArrayList.class);
        xstream.alias("model", MyModelInfo.class);
        // Each useAttributeFor makes XStream read that field from an XML attribute of the element
        // instead of from a child element.
        xstream.useAttributeFor(MyModelInfo.class, "maxAnimationSpeed");
        xstream.useAttributeFor(MyModelInfo.class, "minAnimationSpeed");
        xstream.useAttributeFor(MyModelInfo.class, "maxIntervalLength");
        xstream.useAttributeFor(MyModelInfo.class, "minIntervalLength");
        xstream.useAttributeFor(MyLight.class, "x");
        xstream.useAttributeFor(MyLight.class, "y");
        xstream.useAttributeFor(MyLight.class, "z");
        xstream.useAttributeFor(MyLight.class, "red");
        xstream.useAttributeFor(MyLight.class, "green");
        xstream.useAttributeFor(MyLight.class, "blue");
        xstream.useAttributeFor(MyLight.class, "intensity");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "file");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "x");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "y");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "z");
        xstream.useAttributeFor(MyParticleSystemInfo.class, "scale");
        xstream.useAttributeFor(MyDecalInfo.class, "name");
        xstream.useAttributeFor(MyDecalInfo.class, "width");
        xstream.useAttributeFor(MyDecalInfo.class, "height");
        xstream.useAttributeFor(MyDecalInfo.class, "x");
        xstream.useAttributeFor(MyDecalInfo.class, "y");
        xstream.useAttributeFor(MyDecalInfo.class, "z");
        xstream.useAttributeFor(MyDecalInfo.class, "repeat");
        xstream.useAttributeFor(MyDecalInfo.class, "transparent");
        xstream.useAttributeFor(MyAnimatedDecal.class, "name");
        xstream.useAttributeFor(MyAnimatedDecal.class, "width");
        xstream.useAttributeFor(MyAnimatedDecal.class, "height");
        xstream.useAttributeFor(MyAnimatedDecal.class, "x");
        xstream.useAttributeFor(MyAnimatedDecal.class, "y");
        xstream.useAttributeFor(MyAnimatedDecal.class, "z");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationType");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueFrom");
        xstream.useAttributeFor(MyAnimatedDecal.class, "animationValueTo");
        xstream.useAttributeFor(MyAnimatedDecal.class, "durationFrom");
        xstream.useAttributeFor(MyAnimatedDecal.class, "durationTo");
        xstream.useAttributeFor(FishesScene.class, "name");
        xstream.useAttributeFor(MyModelInfo.class, "x");
        xstream.useAttributeFor(MyModelInfo.class, "y");
        xstream.useAttributeFor(MyModelInfo.class, "z");
        xstream.useAttributeFor(MyModelInfo.class, "scale");
        xstream.useAttributeFor(MyModelInfo.class, "initRotationX");
        xstream.useAttributeFor(MyModelInfo.class, "initRotationY");
        xstream.useAttributeFor(MyModelInfo.class, "initRotationZ");
        xstream.useAttributeFor(MyModelInfo.class, "initRotationAngle");
        xstream.useAttributeFor(MyModelInfo.class, "model");
        xstream.alias("rotation", Rotation.class);
        xstream.useAttributeFor(Rotation.class, "axisX");
        xstream.useAttributeFor(Rotation.class, "axisY");
        xstream.useAttributeFor(Rotation.class, "axisZ");
        xstream.useAttributeFor(Rotation.class, "rotationSpeed");
        xstream.alias("movement", Movement.class);
        xstream.useAttributeFor(Movement.class, "startMaxY");
        xstream.useAttributeFor(Movement.class, "startMinY");
        xstream.useAttributeFor(Movement.class, "startX");
        xstream.useAttributeFor(Movement.class, "endX");
        xstream.useAttributeFor(Movement.class, "maxZ");
        xstream.useAttributeFor(Movement.class, "minZ");
        xstream.useAttributeFor(Movement.class, "endMaxY");
        xstream.useAttributeFor(Movement.class, "endMinY");
        xstream.useAttributeFor(Movement.class, "minInterval");
        xstream.useAttributeFor(Movement.class, "maxInterval");
        xstream.useAttributeFor(Movement.class, "speedMin");
        xstream.useAttributeFor(Movement.class, "speedMax");
        // Low-res devices read a separate scene folder: a scene named ocean loads
        // data/ocean_lowres/scene.xml. Later asset paths use the name parsed from the XML, not
        // this suffixed name.
        String sceneToLoad = currentSceneName;
        if (!application.isHighRes()) {
            sceneToLoad += "_lowres";
        }
        Gdx.files.isLocalStorageAvailable();
        InputStream inputStream =
                getHandle(ASSETS_DATA_FOLDER_PATH + sceneToLoad + "/" + SCENE_XML_FILENAME).read();
        // The finally block closes the stream whether parsing succeeds or throws.
        try {
            currentSceneData = (FishesScene) xstream.fromXML(inputStream);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Downloadable scenes are read from the app's local storage and bundled scenes from the
     * packaged internal assets. Every scene path goes through here, so a scene's files must all
     * sit in one of the two places.
     */
    private FileHandle getHandle(String path) {
        FileHandle handle;
        if (sceneInfo.isDownloadable()) {
            handle = Gdx.files.local(path);
        } else {
            handle = Gdx.files.internal(path);
        }
        return handle;
    }

    /**
     * Loads the scene atlas from data/<name>/<name>.atlas and makes a decal for each static decal,
     * animated decal and ray, sized and placed from the scene data.
     */
    private void createScene() {
        atlas =
                new TextureAtlas(getHandle(ASSETS_DATA_FOLDER_PATH + currentSceneData.getName() + "/" +
                        currentSceneData.getName() + TEXTURE_ATLAS_EXTENSION));
        staticDecals = new MyInstance[currentSceneData.getStaticDecals().size()];
        int i;
        for (i = 0; i < currentSceneData.getStaticDecals().size(); i++) {
            MyDecalInfo decalData = currentSceneData.getStaticDecals().get(i);
            TextureRegion textureRegion = atlas.findRegion(decalData.getName());
            Decal decal = Decal.newDecal(textureRegion, decalData.isTransparent());
            decal.setDimensions(decalData.getWidth(), decalData.getHeight());
            decal.setPosition(decalData.getX(), decalData.getY(), decalData.getZ());
            // Wrap mode is set on the whole texture behind the region, which is the atlas page
            // shared by every other region on it.
            if (decalData.isRepeat()) {
                decal.getTextureRegion().getTexture().setWrap(Texture.TextureWrap.Repeat,
                        Texture.TextureWrap.Repeat);
            }

            // Static decals carry the movement and rotation from the scene, and MyInstance.update
            // applies them in render.
            DecalWrapper decalWrapper = new DecalWrapper(decal);

            MyInstance movementDecalInstance = new MyInstance(decalWrapper, decalData.getMovement(),
                    decalData.getRotation());
            Log.e("TAG", "movemetn " + decalData.getMovement());
            staticDecals[i] = movementDecalInstance;
        }

        animatedDecals = new Decal[currentSceneData.getAnimatedDecals().length];
        for (i = 0; i < currentSceneData.getAnimatedDecals().length; i++) {
            MyAnimatedDecal animatedDecal = currentSceneData.getAnimatedDecals()[i];
            TextureRegion textureRegion = atlas.findRegion(animatedDecal.getName());
            // Animated decals are always created with blending enabled, whatever the scene data
            // says.
            Decal decal = Decal.newDecal(textureRegion, true);
            decal.setDimensions(animatedDecal.getWidth(), animatedDecal.getHeight());
            decal.setPosition(animatedDecal.getX(), animatedDecal.getY(), animatedDecal.getZ());
            //create tween for animated decal
            AnimationFactory.createAndRegisterTweenNew(tweenManager, decal, animatedDecal);
            animatedDecals[i] = decal;
        }

        rays = new Decal[currentSceneData.getRays().length];
        // Rays are built exactly like animated decals; they differ only in render, where showRays
        // decides whether they are drawn.
        for (i = 0; i < currentSceneData.getRays().length; i++) {
            MyAnimatedDecal animatedDecal = currentSceneData.getRays()[i];
            TextureRegion textureRegion = atlas.findRegion(animatedDecal.getName());
            Decal decal = Decal.newDecal(textureRegion, true);
            decal.setDimensions(animatedDecal.getWidth(), animatedDecal.getHeight());
            decal.setPosition(animatedDecal.getX(), animatedDecal.getY(), animatedDecal.getZ());
            //create tween for animated decal
            AnimationFactory.createAndRegisterTweenNew(tweenManager, decal, animatedDecal);
            rays[i] = decal;
        }

    }

    /**
     * Reads the physical display size from the WindowManager rather than the surface size that
     * resize receives, and derives the aspect ratio used for the camera limits.
     */
    private void initScreenParameters() {
        // Detect metrics
        WindowManager wm = (WindowManager) aquariumWallpaper.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point displaySize = getDisplaySize(display);

        this.screenWidth = displaySize.x;
        this.screenHeight = displaySize.y;
        this.screenAspectRatio = ((float) screenWidth / (float) screenHeight);

    }

    /**
     * Works out how far the camera may pan so that the 16-unit-wide background at z = 1 always
     * fills the view. With the camera at z = 7, dz is 6 and tan(33.5°) is about 0.662. A 1080 by
     * 1920 screen gives fovDx ≈ 12 × 0.662 × 0.5625 ≈ 4.47, so cameraDx ≈ 11.53 and the limits are
     * about ±5.77.
     */
    private void initCameraParameters() {
        //the relative position between camera and background
        float neutralX = 0; // background x position relative to 0
        float backgroundPlaneMinX = -8;
        float backgroundPlaneMaxX = 8;
        float backgroundPlaneZ = 1;

        float backgroundPlaneDx = backgroundPlaneMaxX - backgroundPlaneMinX;
        double alpha = Math.toRadians(cam.fieldOfView);

        //calculate the distance between plane and camera
        float dz = Math.abs(backgroundPlaneZ - cam.position.z);
        // fieldOfView is vertical, so multiplying by the aspect ratio turns the visible height at
        // distance dz into the visible width.
        double fovDx = 2.0f * dz * Math.tan(alpha / 2.0f) * screenAspectRatio;

        //use of minimum and max movement
        cameraDx = backgroundPlaneDx - fovDx; //camera see less than whole background

        cameraMinX = (float) (neutralX - 0.5 * cameraDx);
        // The screen-space limits come from the inverse mapping: on a 1080-pixel-wide screen,
        // ±5.77 becomes 540 ± 2160, that is −1620 and 2700.
        cameraMinScreenX = sceneToScreenCoordinates(cameraMinX);
        cameraMaxX = (float) (neutralX + 0.5 * cameraDx);
        cameraMaxScreenX = sceneToScreenCoordinates(cameraMaxX);
    }

    /**
     * On API 13 and above the size comes from getSize; older versions use the older getWidth and
     * getHeight calls, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Feeds the shared AnimationManager the real time since the last frame, capped at 0.1 seconds,
     * so a long pause does not cause one huge jump; a 16 ms gap gives 0.016.
     */
    private void updateAnimationManager() {
        long now = SystemClock.elapsedRealtime();
        float delta = Math.min(0.1f, (now - lastUpdateTime) / 1000.0f);
        lastUpdateTime = now;
        AnimationManager.getInstance().update(delta);
    }

    /**
     * Pans the camera only along x, clamped to the computed limits, and returns the clamped scene
     * x; the camera's view direction is unchanged.
     */
    public float moveCamera(float screenOffsetX) {
        float moveX = screenToSceneCoordinates(screenOffsetX);
        if (moveX < cameraMinX) moveX = cameraMinX;
        if (moveX > cameraMaxX) moveX = cameraMaxX;

        cam.position.x = moveX;
        cam.update();

        return moveX;
    }

    /**
     * Maps a screen offset to a scene x centred on half the screen width, using integer division
     * for the half. On a 1080-pixel screen with cameraDx 11.53, an offset of 1080 gives 540 ×
     * 11.53 / 1080 / 2 × 0.5 ≈ 1.44.
     */
    public float screenToSceneCoordinates(float screenX) {
        return (float) ((screenX - screenWidth / 2) * cameraDx / screenWidth / 2.0) * CAMERA_MOVEMENT_FACTOR;
    }

    /**
     * Exact inverse of screenToSceneCoordinates, using the same integer half-width; both depend on
     * cameraDx and screenWidth being set first.
     */
    public float sceneToScreenCoordinates(float x) {
        return (float) (x / CAMERA_MOVEMENT_FACTOR * 2 * screenWidth / cameraDx + screenWidth / 2);
    }

    public float getCameraMinScreenX() {
        return cameraMinScreenX;
    }

    public float getCameraMaxScreenX() {
        return cameraMaxScreenX;
    }

    public float getCameraMinX() {
        return cameraMinX;
    }

    public void setCameraMinX(float cameraMinX) {
        this.cameraMinX = cameraMinX;
    }

    public float getCameraMaxX() {
        return cameraMaxX;
    }

    public void setCameraMaxX(float cameraMaxX) {
        this.cameraMaxX = cameraMaxX;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    // Creates model instances and their animations once the assets are loaded
    private void doneLoading() {
        // Runs once, on the first frame in which the AssetManager reports that every queued asset
        // is loaded.
        ArrayList<ModelInstance> fishArray = new ArrayList<ModelInstance>();


        for (MyModelInfo planet : currentSceneData.getModels()) {
            Model model = assets.get(ASSETS_DATA_FOLDER_PATH + planet.getModel() + MODEL_EXTENSION_G3DB, Model.class);
            ModelInstance modelInstance = new ModelInstance(model);
            // Translate, then rotate about the given axis by the angle in degrees, then scale:
            // vertices are scaled first, then rotated, and finally moved into place.
            modelInstance.transform.setToTranslation(planet.getX(), planet.getY(), planet.getZ());
            modelInstance.transform.rotate(planet.getInitRotationX(), planet.getInitRotationY(), planet.getInitRotationZ(), planet.getInitRotationAngle());
            modelInstance.transform.scale(planet.getScale(), planet.getScale(), planet.getScale());
            ModelWrapper modelWrapper = new ModelWrapper(modelInstance);
            MyInstance movementPlanetInstance = new MyInstance(modelWrapper, planet.getMovement(), planet.getRotation());
            modelsToRender.add(movementPlanetInstance);

            // Only models that have animations get a controller; it plays the first animation
            // endlessly (loop count −1) at double speed, and the listener does nothing.
            if (modelInstance.animations.size > 0) {
                CustomAnimationController animation = new CustomAnimationController(modelInstance, planet);
                animationList.add(animation);
                animation.setAnimation(modelInstance.animations.get(0).id, -1, 2f, new AnimationController.AnimationListener() {

                    @Override
                    public void onEnd(AnimationController.AnimationDesc animation) {

                    }

                    @Override
                    public void onLoop(AnimationController.AnimationDesc animation) {

                    }

                });
            }
        }
        // Clearing the flag stops render from calling assets.update() and doneLoading again.
        loading = false;
    }

    /**
     * Updates the viewport and recomputes the screen metrics and pan limits, since the visible
     * width and cameraDx depend on the aspect ratio.
     */
    @Override
    public void resize(int width, int height) {
        cam.viewportWidth = width;
        cam.viewportHeight = height;
        cam.update();

        initScreenParameters();
        initCameraParameters();
    }

    /*
    render new scene on next screen
     */
    public void changeScene(SceneInfo scene) {
        //prepare to change scene
        this.sceneToChangeTo = scene;
    }

    /**
     * The replacement screen is built on the render thread. This frame still finishes drawing with
     * this screen's resources, and dispose is deferred until the posted runnable runs after the
     * frame.
     */
    @Override
    public void render(float delta) {
        if (sceneToChangeTo != null) {
            AquariumScreen newScreen = new AquariumScreen(aquariumWallpaper, sceneToChangeTo, game);
            sceneToChangeTo = null;
            //change screen
            game.setScreen(newScreen);
            // This screen is released once it has drawn its last frame.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });

        }

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        updateAnimationManager();

        // The check is repeated each frame, although controllers are only created for models that
        // have animations.
        for (CustomAnimationController animation : animationList) {
            if (animation.target.animations.size > 0) {
                animation.update(delta);
            }
        }

        // One 16-float matrix per fish; update fills row i for fish i, so the array must have at
        // least as many rows as the list has fishes.
        float[][] transformationMatrices = new float[fishes.size()][16];

        if (aquariumWallpaper != null && aquariumWallpaper.getTouchDetected()) {
            aquariumWallpaper.setTouchHandled();
        }
        update(transformationMatrices);
        // The touch offset is read again straight away, so the camera and screenOffsetX follow the
        // same swipe value.
        moveCamera(aquariumWallpaper.getTotalTouchOffsetScreenX());
        float screenOffset = aquariumWallpaper.getTotalTouchOffsetScreenX();

        tweenManager.update(delta);
        // Bubble effects are advanced only while shown, so hidden bubbles freeze rather than keep
        // simulating.
        if (showBubbles) {
            for (MyInstance particleEffect : particleEffectsBubbles) {
                particleEffect.update(delta);
            }
        }
        for (MyInstance decalInstance : staticDecals) {
            decalInstance.update(delta);

        }

        //moving  some planets to other rotation positions
        for (MyInstance planet : modelsToRender) {
            planet.update(delta);
        }

        screenOffsetX = screenOffset;

        // The && short-circuits, so assets.update() is only polled while loading is still true.
        if (loading && assets.update())
            doneLoading();
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT
                | GL20.GL_DEPTH_BUFFER_BIT);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Models are drawn with standard alpha blending, which is turned off again before the
        // decals are drawn.
        modelBatch.begin(cam);

        for (MyInstance instance : modelsToRender) {
            modelBatch.render((ModelInstance) instance.getTargetObject(), environment);
        }

        modelBatch.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // render decals
        for (MyInstance movementDecalInstance : staticDecals) {
            decalBatch.add((Decal) movementDecalInstance.getTargetObject());
        }
        for (Decal decal : animatedDecals) {
            decalBatch.add(decal);
        }
        // Rays are left out of the draw while hidden, but their tweens keep advancing.
        if (showRays) {
            for (Decal decal : rays) {
                decalBatch.add(decal);
            }
        }
        decalBatch.flush();

        // render particles
        int particleSystemIndex = 0;
        if (showBubbles) {
            for (MyInstance particleSystem : particleEffectsBubbles) {
                // The sprite batch reuses the camera's projection and view so that a 2D particle
                // effect is drawn in 3D space, then shifts it to the system's position and scales
                // it uniformly.
                spriteBatch.setProjectionMatrix(cam.projection);
                spriteBatch.setTransformMatrix(cam.view);
                spriteBatch.getTransformMatrix().translate(
                        (particleSystem.getMyParticleSystemInfo().getX()),
                        particleSystem.getMyParticleSystemInfo().getY(),
                        particleSystem.getMyParticleSystemInfo().getZ());
                //scale
                spriteBatch.getTransformMatrix()
                        .scale(particleSystem.getMyParticleSystemInfo().getScale(),
                                particleSystem.getMyParticleSystemInfo().getScale(),
                                particleSystem.getMyParticleSystemInfo().getScale());


                spriteBatch.begin();
                ((com.badlogic.gdx.graphics.g2d.ParticleEffect) particleSystem.getTargetObject()).draw(spriteBatch);
                spriteBatch.end();
                // Resets the transform to identity so the next particle system starts clean before
                // its own view, translation and scale are applied.
                spriteBatch.getTransformMatrix().idt();
                particleSystemIndex++;
            }
        }
    }

    /**
     * Draws a closed Catmull-Rom spline through eight points on the plane z = 2 as 99 red line
     * segments. Segment i joins the points at t = i/99 and t = (i+1)/99, so k = 100 gives 100
     * samples.
     */
    private void renderSpline() {
        pointsArray = new Vector3[8];

        pointsArray[0] = new Vector3(-3f, -2f, 2f);
        pointsArray[1] = new Vector3(-2.5f, -1.8f, 2f);
        pointsArray[2] = new Vector3(-2.7f, -1f, 2f);
        pointsArray[3] = new Vector3(-2f, -0.8f, 2f);
        pointsArray[4] = new Vector3(-1.3f, -1f, 2f);
        pointsArray[5] = new Vector3(0f, -0.5f, 2f);
        pointsArray[6] = new Vector3(1f, 0.5f, 2f);
        pointsArray[7] = new Vector3(3f, 1f, 2f);

        catmull = new CatmullRomSpline<Vector3>(pointsArray, true);

        final int k = 100;// steps, can be anything, controls the granularity.
        Vector3 out = new Vector3(); // result
        // getting values on the spline-curve
        Vector3 out2 = new Vector3();
        ShapeRenderer shapeRenderer = new ShapeRenderer();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(1, 0, 0, 1);
        for (int i = 0; i < k - 1; i++) {

            catmull.valueAt(out, (float) i / (k - 1));
            catmull.valueAt(out2, (float) (i + 1) / (k - 1));
            shapeRenderer.line(out, out2);

        }
        shapeRenderer.end();
    }

    /**
     * Lets each fish write its current state into its row of the matrix array; matrices are
     * matched to fishes by index.
     */
    public void update(float[][] transformationMatrices) {
        for (int i = 0; i < fishes.size(); i++) {
            Fish fish = fishes.get(i);
            fish.update(transformationMatrices[i]);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Releases the batches, the atlas, every particle effect and the AssetManager. When reached
     * from render it runs in the posted runnable, after the new screen has taken over.
     */
    @Override
    public void dispose() {
        if (bubblesEffect3d != null) {
            bubblesEffect3d.dispose();
        }
        modelBatch.dispose();
        spriteBatch.dispose();
        decalBatch.dispose();
        atlas.dispose();
        for (MyInstance particleEffect : particleEffectsBubbles) {
            ((com.badlogic.gdx.graphics.g2d.ParticleEffect) particleEffect.getTargetObject()).dispose();
        }
        fishes.clear();
        assets.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    public boolean isShowRays() {
        return showRays;
    }

    public void setShowRays(boolean showRays) {
        this.showRays = showRays;
    }

    public boolean isShowBubbles() {
        return showBubbles;
    }

    public void setShowBubbles(boolean showBubbles) {
        this.showBubbles = showBubbles;
    }

    public boolean isShowPlankton() {
        return showPlankton;
    }

    public void setShowPlankton(boolean showPlankton) {
        this.showPlankton = showPlankton;
    }

    // Orders decals from far to near by their distance to the camera along z
    private class ZStrategyComparator implements Comparator<Decal> {
        @Override
        public int compare(Decal o1, Decal o2) {
            float dist1 = cam.position.dst(0.0f, 0.0f, o1.getPosition().z);
            float dist2 = cam.position.dst(0.0f, 0.0f, o2.getPosition().z);
            return (int) Math.signum(dist2 - dist1);
        }
    }
}
