/*
 * Keeps pushed notifications in the "notificacao_inbox" table: create adds one row per push,
 * countByFuncionalidade counts the rows of one feature, and removeByFuncionalidade deletes them.
 * Rows are matched only by comparing id_funcionalidade with the feature code written in decimal.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.to.NotificacaoInboxTO;

/**
 * Notifications received and not yet seen, counted per feature for the badges.
 */
public class NotificacaoInboxDAO {

    private final DatabaseHelper helper;

    public NotificacaoInboxDAO(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public void create(NotificacaoInboxTO to) {
        ContentValues cv = new ContentValues();
        cv.put("codigo", to.getCodigo());
        cv.put("mensagem", to.getMensagem());
        cv.put("tipo_envio", to.getTipoEnvio());
        cv.put("id_funcionalidade", to.getIdFuncionalidade());
        // No date or read flag is written, and nothing merges rows, so two pushes for the same
        // feature count as 2.
        helper.getWritableDatabase().insert("notificacao_inbox", null, cv);
    }

    public int countByFuncionalidade(FuncionalidadeTP funcionalidade) {
        // queryNumEntries returns a long; the cast narrows it to int.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "notificacao_inbox",
                "id_funcionalidade = ?", new String[]{String.valueOf(funcionalidade.getCodigo())});
    }

    public void removeByFuncionalidade(FuncionalidadeTP funcionalidade) {
        helper.getWritableDatabase().delete("notificacao_inbox", "id_funcionalidade = ?",
                new String[]{String.valueOf(funcionalidade.getCodigo())});
    }
}
