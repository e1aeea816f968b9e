package br.com.lannevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.stub.ServidorOperadora;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the screen tests share: the operator's server stand-in on a free port of this machine, the
 * app's server setting pointed at it, waits for the app's background tasks, first access through
 * the app's own screen, and screenshots under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class TesteBase {

    /** A closed port of this machine: the app's server setting pointed here stands for a network that is down. */
    protected static final String SERVIDOR_INACESSIVEL = "http://127.0.0.1:1/";

    protected ServidorOperadora servidor;
    protected Context ctx;

    @Before
    public void iniciaServidor() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        servidor = ServidorOperadora.start(0);
        apontaServidor(servidor.url());
    }

    /** Points the app's server setting at URL. */
    protected void apontaServidor(String url) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(CustomizacaoCliente.PREF_URL_SERVIDOR, url).commit();
    }

    @After
    public void paraServidor() {
        servidor.stop();
    }

    /** The object as the system hands it on between screens: written to a parcel and read back. */
    protected static <T extends Parcelable> T parcelado(T objeto) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(objeto, 0);
        p.setDataPosition(0);
        return p.readParcelable(objeto.getClass().getClassLoader());
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    protected static void espera(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a condição não foi atingida a tempo", condicao.getAsBoolean());
    }

    /**
     * Opens the screen and lets its load run, but the user leaves the screen before the load's
     * answer reaches the main thread; then the answer arrives.
     */
    protected static void saiDuranteCarga(Class<? extends Activity> classe, Intent intent) {
        PausedExecutorService fila = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fila);
        org.robolectric.android.controller.ActivityController<? extends Activity> tela;
        try {
            tela = Robolectric.buildActivity(classe, intent).setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        fila.runAll();
        tela.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent with which the launcher opens the app. */
    protected Intent lancador() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(ctx, br.com.lannevio.saobernardo.dashboard.DashboardActivity.class.getName());
    }

    /** The next activity that the app started. */
    protected Intent proximaActivity() throws InterruptedException {
        Intent[] intent = new Intent[1];
        espera(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    protected static <T extends Activity> T abre(Class<T> classe, Intent intent) {
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** First access through the app's screen, as the home screen opens it. */
    protected LoginActivity primeiroAcesso(String nascimento, String cpf, String senha) {
        return primeiroAcesso(new Intent(ctx, LoginActivity.class), nascimento, cpf, senha);
    }

    /** First access on the login screen started with this intent (e.g. one with "login.redirect"). */
    protected LoginActivity primeiroAcesso(Intent intent, String nascimento, String cpf, String senha) {
        LoginActivity login = abre(LoginActivity.class, intent);
        digita(login.findViewById(R.id.edittext_nascimento), nascimento);
        digita(login.findViewById(R.id.edittext_documento), cpf);
        ((EditText) login.findViewById(R.id.edittext_senha)).setText(senha);
        ((EditText) login.findViewById(R.id.edittext_senha_confirma)).setText(senha);
        login.findViewById(R.id.button).performClick();
        return login;
    }

    /** Empties the field, then types the text key by key through the field's key listener, as a keyboard does. */
    protected static void digita(EditText campo, String texto) {
        campo.setText("");
        campo.requestFocus();
        for (KeyEvent tecla : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(texto.toCharArray())) {
            if (tecla.getAction() == KeyEvent.ACTION_DOWN) {
                campo.getKeyListener().onKeyDown(campo, campo.getText(), tecla.getKeyCode(), tecla);
            } else {
                campo.getKeyListener().onKeyUp(campo, campo.getText(), tecla.getKeyCode(), tecla);
            }
        }
    }

    /**
     * Pulls the view down with a finger, as one asks a list to reload. Robolectric draws no frames
     * and ends view animations without telling the view, so the frames are drawn here, each at its
     * time, until the spinner's animation ends and hands the pull on.
     */
    protected static void puxa(View view) {
        View raiz = view.getRootView();
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + 20;
        long t = SystemClock.uptimeMillis();
        ShadowView.setUseRealViewAnimations(true);
        try {
            raiz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 20; i++) {
                raiz.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
            }
            raiz.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y + 600, 0));
            Canvas tela = new Canvas(Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                ReflectionHelpers.setField(ReflectionHelpers.getField(raiz, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                raiz.draw(tela);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Logs in the holder of family 1 (MARIA APARECIDA DA SILVA) through first access. */
    protected void logaTitular() throws InterruptedException {
        primeiroAcesso("15/03/1980", "529.982.247-25", "segredo1");
        espera(() -> new UsuarioDAO(ctx).findUsuario() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Draws the activity's window into target/screenshots/NAME.png and returns the file. */
    protected static File screenshot(Activity activity, String nome) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File arquivo = new File("target/screenshots/" + nome + ".png");
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(arquivo);
        return arquivo;
    }
}
