/*
 * Maps inbox messages between InboxPO/InboxTO objects and rows of the "inbox" table. create writes
 * one row and copies the generated row id back into the PO, and findAll reads every row back into
 * new PO objects carrying those same ids.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.to.InboxTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InboxDAO {

    private final DatabaseHelper helper;

    public InboxDAO(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /** Stores the message and sets the PO's id. */
    public void create(InboxPO po) {
        InboxTO to = po.getInboxTO();
        ContentValues cv = new ContentValues();
        cv.put("codigo", to.getCodigo());
        cv.put("mensagem", to.getMensagem());
        // A missing send date is stored as the current time in epoch milliseconds, so no row gets
        // a null date and the ordering in findAll still places the message.
        cv.put("dt_envio", to.getDtEnvio() == null ? new Date().getTime() : to.getDtEnvio().getTime());
        cv.put("tipo_envio", to.getTipoEnvio());
        cv.put("id_funcionalidade", to.getIdFuncionalidade());
        cv.put("lida", to.isLida() ? 1 : 0);
        // insert returns the new row id, or -1 when the insert fails; either value becomes the
        // PO's id.
        po.setId(helper.getWritableDatabase().insert("inbox", null, cv));
    }

    /** Every message, newest first. */
    public List<InboxPO> findAll() {
        List<InboxPO> lista = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Messages with the same dt_envio fall back to the higher _id, the later insert, first.
        try (Cursor c = db.query("inbox", null, null, null, null, null, "dt_envio DESC, _id DESC")) {
            while (c.moveToNext()) {
                InboxTO to = new InboxTO();
                to.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
                to.setMensagem(c.getString(c.getColumnIndexOrThrow("mensagem")));
                to.setDtEnvio(new Date(c.getLong(c.getColumnIndexOrThrow("dt_envio"))));
                to.setTipoEnvio(c.getInt(c.getColumnIndexOrThrow("tipo_envio")));
                to.setIdFuncionalidade(c.getString(c.getColumnIndexOrThrow("id_funcionalidade")));
                // create stores lida as 1 or 0; any non-zero value reads back as true.
                to.setLida(c.getInt(c.getColumnIndexOrThrow("lida")) != 0);
                InboxPO po = new InboxPO(to);
                po.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                lista.add(po);
            }
        }
        return lista;
    }
}
