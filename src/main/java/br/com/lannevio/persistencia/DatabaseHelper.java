/*
 * SQLiteOpenHelper for the file "lannevio.db"; onCreate creates the five tables the first time the
 * database is opened. getInstance caches one helper in a static field and rebuilds it only when
 * called with another application context. Dates are INTEGER columns and flags are 0/1 INTEGER
 * columns, matching how GrupoFamiliaDAO writes and reads them.
 */
package br.com.lannevio.persistencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: logged user, family group, feature permissions, inbox and pending
 * notifications. One instance for the whole app.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NOME = "lannevio.db";
    private static final int VERSAO = 1;

    private static DatabaseHelper instance;

    private final Context aplicacao;

    /** One instance for the application (a new one when the application is another). */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The comparison is by reference. Contexts of the same application return the same
        // application object, so ordinary calls reuse the instance. synchronized keeps two threads
        // from building two helpers.
        if (instance == null || instance.aplicacao != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        // Only the application context reaches here, so the static field never holds an activity.
        super(context, NOME, null, VERSAO);
        aplicacao = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The usuario table holds the logged user's data in a single table shape; the DAOs read it
        // to find who is logged.
        db.execSQL("CREATE TABLE usuario (_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, matricula TEXT,"
                + " plano TEXT, id_plano TEXT, empresa TEXT, login TEXT, senha TEXT, dt_ultima_validacao INTEGER)");
        db.execSQL("CREATE TABLE grupo_familia (_id INTEGER PRIMARY KEY AUTOINCREMENT, empresa TEXT, matricula TEXT,"
                + " plano TEXT, nome TEXT, telefone TEXT, motivo_bloqueio TEXT, email TEXT, imagem_cartao TEXT,"
                + " imagem_cartao_verso TEXT, segmento_convenio TEXT, abrangencia_convenio TEXT, acomodacao_convenio TEXT,"
                + " nr_via_carteirinha TEXT, dt_nascimento INTEGER, dt_validade_carteirinha INTEGER, bloqueado INTEGER,"
                + " titular INTEGER, json_retorno_login TEXT)");
        // The funcionalidade column is the primary key and holds the FuncionalidadeTP codigo, so
        // there is at most one permission row per feature.
        db.execSQL("CREATE TABLE permissao (funcionalidade INTEGER PRIMARY KEY, permitido INTEGER)");
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, mensagem TEXT,"
                + " dt_envio INTEGER, tipo_envio INTEGER, id_funcionalidade TEXT, lida INTEGER)");
        db.execSQL("CREATE TABLE notificacao_inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, mensagem TEXT,"
                + " tipo_envio INTEGER, id_funcionalidade TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version so far.
    }
}
