/*
 * Stores the logged user's session in the "usuario", "grupo_familia" and "permissao" tables.
 * persisteLogin and logout both call apaga inside one transaction, so a new login replaces the
 * previous session as a whole, and if anything in the block throws, endTransaction rolls it back
 * and the old rows stay. findUsuario reads the user row back, hasPermissao answers per feature
 * code, and atualizaPlano edits the stored user in place.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;

import java.util.Map;

/**
 * The logged user. Only one is stored at a time.
 */
public class UsuarioDAO {

    private final DatabaseHelper helper;

    public UsuarioDAO(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /** The logged user, or null when nobody is logged. */
    public UsuarioTO findUsuario() {
        // Ordered by _id with limit "1", so if several rows existed the earliest inserted one
        // would be returned.
        try (Cursor c = helper.getReadableDatabase().query("usuario", null, null, null, null, null, "_id", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            UsuarioTO to = new UsuarioTO();
            to.setNome(c.getString(c.getColumnIndexOrThrow("nome")));
            to.setMatricula(c.getString(c.getColumnIndexOrThrow("matricula")));
            to.setPlano(c.getString(c.getColumnIndexOrThrow("plano")));
            to.setIdPlano(c.getString(c.getColumnIndexOrThrow("id_plano")));
            to.setEmpresa(c.getString(c.getColumnIndexOrThrow("empresa")));
            to.setLogin(c.getString(c.getColumnIndexOrThrow("login")));
            to.setSenha(c.getString(c.getColumnIndexOrThrow("senha")));
            to.setDtUltimaValidacao(GrupoFamiliaDAO.data(c, "dt_ultima_validacao"));
            return to;
        }
    }

    /**
     * Replaces what is stored with this login: the user, the family group and the permissions.
     */
    public void persisteLogin(LoginParsedTO loginParsedTO) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete of the old session and the inserts of the new one commit together or not at
        // all.
        db.beginTransaction();
        try {
            // The old rows are removed even when the reply carries no user, so a reply with a null
            // user leaves the usuario table empty and findUsuario then returns null.
            apaga(db);
            UsuarioTO u = loginParsedTO.getUsuarioLogado();
            if (u != null) {
                ContentValues cv = new ContentValues();
                cv.put("nome", u.getNome());
                cv.put("matricula", u.getMatricula());
                cv.put("plano", u.getPlano());
                cv.put("id_plano", u.getIdPlano());
                cv.put("empresa", u.getEmpresa());
                cv.put("login", u.getLogin());
                cv.put("senha", u.getSenha());
                // A missing validation date is stored as SQL NULL rather than 0.
                cv.put("dt_ultima_validacao", u.getDtUltimaValidacao() == null ? null : u.getDtUltimaValidacao().getTime());
                db.insert("usuario", null, cv);
            }
            // A null group list or permission map writes nothing for that table, after its old
            // rows were already deleted.
            if (loginParsedTO.getGrupoList() != null) {
                for (GrupoFamiliaTO g : loginParsedTO.getGrupoList()) {
                    db.insert("grupo_familia", null, GrupoFamiliaDAO.toContentValues(g));
                }
            }
            if (loginParsedTO.getPermissoes() != null) {
                for (Map.Entry<Integer, Boolean> p : loginParsedTO.getPermissoes().entrySet()) {
                    ContentValues cv = new ContentValues();
                    cv.put("funcionalidade", p.getKey());
                    // Only an explicit Boolean.FALSE stores 0; true and a null value both store 1,
                    // e.g. an entry 3 -> null is stored as permitted.
                    cv.put("permitido", Boolean.FALSE.equals(p.getValue()) ? 0 : 1);
                    db.insert("permissao", null, cv);
                }
            }
            // Without this mark endTransaction rolls back the deletes and inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Forgets the logged user, the family group and the permissions. */
    public void logout() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            apaga(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** False only when the login reply denied this feature. */
    public boolean hasPermissao(int codigoFuncionalidade) {
        try (Cursor c = helper.getReadableDatabase().query("permissao", new String[]{"permitido"}, "funcionalidade = ?",
                new String[]{String.valueOf(codigoFuncionalidade)}, null, null, null)) {
            // No row for the code yields true; with a row, the first one's permitido decides, 0
            // giving false and any other number true.
            return !c.moveToFirst() || c.getInt(0) != 0;
        }
    }

    /** Stores the plan description of the logged user. */
    public void atualizaPlano(String descricaoPlano) {
        ContentValues cv = new ContentValues();
        cv.put("plano", descricaoPlano);
        // No where clause: every usuario row gets the plan, which after persisteLogin is at most
        // the one logged user.
        helper.getWritableDatabase().update("usuario", cv, null, null);
    }

    /**
     * Clears all three session tables; both callers run it inside their own transaction so the
     * clear is never committed alone.
     */
    private static void apaga(SQLiteDatabase db) {
        db.delete("usuario", null, null);
        db.delete("grupo_familia", null, null);
        db.delete("permissao", null, null);
    }
}
