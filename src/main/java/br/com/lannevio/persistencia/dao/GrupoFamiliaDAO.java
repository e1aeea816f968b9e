/*
 * Reads family-group members from the grupo_familia table and converts between GrupoFamiliaTO and
 * table rows. Both public queries go through find, which orders rows by _id, that is, by insertion
 * order. toContentValues and data are package-private, so other classes in this package can write
 * and read rows in the same format. Dates are stored as epoch milliseconds and flags as 1 or 0.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The logged user's family group, stored by UsuarioDAO.persisteLogin.
 */
public class GrupoFamiliaDAO {

    private final Context context;
    private final DatabaseHelper helper;

    public GrupoFamiliaDAO(Context context) {
        this.context = context;
        // The shared helper from getInstance, so every DAO works on the same database object.
        helper = DatabaseHelper.getInstance(context);
    }

    /** The member whose matricula is the logged user's, or null. */
    public GrupoFamiliaTO findLogado() {
        // The logged user is looked up first, so this method makes two queries. A user without a
        // matricula gives null without touching grupo_familia.
        UsuarioTO usuarioTO = new UsuarioDAO(context).findUsuario();
        if (usuarioTO == null || usuarioTO.getMatricula() == null) {
            return null;
        }
        List<GrupoFamiliaTO> lista = find("matricula = ?", new String[]{usuarioTO.getMatricula()});
        // If several members share the matricula, the one inserted first is returned.
        return lista.isEmpty() ? null : lista.get(0);
    }

    /** The members that are not blocked, in the order of the login reply. */
    public List<GrupoFamiliaTO> findAtivo() {
        // toContentValues stores bloqueado as 1 or 0. SQLite's INTEGER affinity lets the text
        // argument "0" match the unblocked rows.
        return find("bloqueado = ?", new String[]{"0"});
    }

    private List<GrupoFamiliaTO> find(String where, String[] args) {
        List<GrupoFamiliaTO> lista = new ArrayList<>();
        // try-with-resources closes the cursor even when fromCursor throws. The null projection
        // selects every column, which fromCursor and data need.
        try (Cursor c = helper.getReadableDatabase().query("grupo_familia", null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                lista.add(fromCursor(c));
            }
        }
        return lista;
    }

    static ContentValues toContentValues(GrupoFamiliaTO to) {
        ContentValues cv = new ContentValues();
        cv.put("empresa", to.getEmpresa());
        cv.put("matricula", to.getMatricula());
        cv.put("plano", to.getPlano());
        cv.put("nome", to.getNome());
        cv.put("telefone", to.getTelefone());
        cv.put("motivo_bloqueio", to.getMotivoBloqueio());
        cv.put("email", to.getEmail());
        cv.put("imagem_cartao", to.getImagemCartao());
        cv.put("imagem_cartao_verso", to.getImagemCartaoVerso());
        cv.put("segmento_convenio", to.getSegmentoConvenio());
        cv.put("abrangencia_convenio", to.getAbrangenciaConvenio());
        cv.put("acomodacao_convenio", to.getAcomodacaoConvenio());
        cv.put("nr_via_carteirinha", to.getNrViaCarteirinha());
        // A null date is stored as SQL NULL rather than 0, so data can tell it apart from the
        // epoch. Example: a Date of one day after the epoch is stored as 86400000.
        cv.put("dt_nascimento", to.getDtNascimento() == null ? null : to.getDtNascimento().getTime());
        cv.put("dt_validade_carteirinha", to.getDtValidadeCarteirinha() == null ? null : to.getDtValidadeCarteirinha().getTime());
        // Booleans become 1 or 0, the values that findAtivo filters on.
        cv.put("bloqueado", to.isBloqueado() ? 1 : 0);
        cv.put("titular", to.isTitular() ? 1 : 0);
        cv.put("json_retorno_login", to.getJsonRetornoLogin());
        return cv;
    }

    private static GrupoFamiliaTO fromCursor(Cursor c) {
        GrupoFamiliaTO to = new GrupoFamiliaTO();
        to.setEmpresa(c.getString(c.getColumnIndexOrThrow("empresa")));
        to.setMatricula(c.getString(c.getColumnIndexOrThrow("matricula")));
        to.setPlano(c.getString(c.getColumnIndexOrThrow("plano")));
        to.setNome(c.getString(c.getColumnIndexOrThrow("nome")));
        to.setTelefone(c.getString(c.getColumnIndexOrThrow("telefone")));
        to.setMotivoBloqueio(c.getString(c.getColumnIndexOrThrow("motivo_bloqueio")));
        to.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
        to.setImagemCartao(c.getString(c.getColumnIndexOrThrow("imagem_cartao")));
        to.setImagemCartaoVerso(c.getString(c.getColumnIndexOrThrow("imagem_cartao_verso")));
        to.setSegmentoConvenio(c.getString(c.getColumnIndexOrThrow("segmento_convenio")));
        to.setAbrangenciaConvenio(c.getString(c.getColumnIndexOrThrow("abrangencia_convenio")));
        to.setAcomodacaoConvenio(c.getString(c.getColumnIndexOrThrow("acomodacao_convenio")));
        to.setNrViaCarteirinha(c.getString(c.getColumnIndexOrThrow("nr_via_carteirinha")));
        to.setDtNascimento(data(c, "dt_nascimento"));
        to.setDtValidadeCarteirinha(data(c, "dt_validade_carteirinha"));
        // Any non-zero value reads as true, so a row holding 2 still counts as blocked.
        to.setBloqueado(c.getInt(c.getColumnIndexOrThrow("bloqueado")) != 0);
        to.setTitular(c.getInt(c.getColumnIndexOrThrow("titular")) != 0);
        to.setJsonRetornoLogin(c.getString(c.getColumnIndexOrThrow("json_retorno_login")));
        return to;
    }

    static Date data(Cursor c, String coluna) {
        // getColumnIndexOrThrow throws if the column is absent from the cursor instead of
        // returning -1.
        int i = c.getColumnIndexOrThrow(coluna);
        // Checking isNull first matters because getLong would turn NULL into 0 and so into the
        // epoch. Example: NULL gives null, 86400000 gives the Date one day after the epoch.
        return c.isNull(i) ? null : new Date(c.getLong(i));
    }
}
