/*
 * Groups AI tasks, each pairing a server input config with a server output config.
 */
package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InputMultiBean implements Serializable {

    @SerializedName(value="ai_tasks")
    public List<AITask> aiTasks;

    /**
     * Non-static inner class, so each AITask is tied to an enclosing InputMultiBean instance.
     */
    public class AITask implements Serializable, Cloneable {

        @SerializedName(value = "server_input_cfg")
        public InputBean.ServerInputCfg serverInputCfg;

        @SerializedName(value = "server_output_cfg")
        public InputBean.ServerOutputCfg serverOutputCfg;

        /**
         * Both configs must be non-null, since copy is called on each without a check; the new
         * task shares this task's enclosing instance.
         */
        public AITask copy() {
            AITask task = new AITask();
            task.serverInputCfg = this.serverInputCfg.copy();
            task.serverOutputCfg = this.serverOutputCfg.copy();
            return task;
        }
    }
}
