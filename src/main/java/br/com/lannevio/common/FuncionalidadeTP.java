package br.com.lannevio.common;

import android.content.Context;

import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.cartaovirtual.token.TokenActivity;
import br.com.lannevio.inbox.InboxActivity;

import com.bradebex.mobile.R;

/**
 * The app's features: the codigo the server uses for them, the dashboard image and label, and
 * whether they need a logged user.
 */
public enum FuncionalidadeTP {

    INBOX(1, R.drawable.ic_dash_inbox, R.string.label_inbox, false, InboxActivity.class),
    /** No screen in this project. */
    REDE_CREDENCIADA(2, R.drawable.ic_dash_rede, R.string.label_rede_credenciada, false, null),
    AUTORIZACAO(3, R.drawable.ic_dash_autorizacao, R.string.label_autorizacao, true, AutorizacaoActivity.class),
    TOKEN(4, R.drawable.ic_dash_token, R.string.label_token, true, TokenActivity.class);

    private final int codigo;
    private final int resDashImage;
    private final int resLabel;
    private final boolean needLogin;
    private final Class<?> clazz;

    FuncionalidadeTP(int codigo, int resDashImage, int resLabel, boolean needLogin, Class<?> clazz) {
        this.codigo = codigo;
        this.resDashImage = resDashImage;
        this.resLabel = resLabel;
        this.needLogin = needLogin;
        this.clazz = clazz;
    }

    public int getCodigo() {
        return codigo;
    }

    public int getResDashImage() {
        return resDashImage;
    }

    public int getResLabel() {
        return resLabel;
    }

    public boolean isNeedLogin(Context context) {
        return needLogin;
    }

    /** The screen that opens this feature, or null when the project has none. */
    public Class<?> getFuncionalidadeClazz(Context context) {
        return clazz;
    }

    /** The feature of a codigo, or null when unknown. */
    public static FuncionalidadeTP fromCodigo(int codigo) {
        for (FuncionalidadeTP f : values()) {
            if (f.codigo == codigo) {
                return f;
            }
        }
        return null;
    }
}
