/*
 * Stores one mask stroke as a serializable record: its erase flag, its width and the ordered move
 * and line actions that make up its shape. The Android Path used for drawing is transient. addMove
 * and addLine grow it alongside the actions, and rebuildPath replays it from them after copying or
 * deserializing. getType tells the actions apart: 0 for a line and 1 for a move.
 */
package com.dralavo.davinci.entity;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class MaskBean implements Serializable {

    public boolean erase;

    /**
     * 笔画粗细，像素
     */
    public float strokeWidth = 20;

    /**
     * Not serialized. After deserialization it is null because field initializers do not run, and
     * rebuildPath handles that case.
     */
    public transient Path path = new Path();

    /**
     * The serialized form of the shape, kept in the order the path was built.
     */
    public ArrayList<PathAction> actions;

    public interface PathAction {
        float getX();
        float getY();
        int getType();
    }

    public Path getPath() {
        return path;
    }

    public static class ActionLine implements PathAction, Serializable {

        public float x;
        public float y;

        public ActionLine(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }

        @Override
        public int getType() {
            return 0;
        }
    }

    public static class ActionMove implements PathAction, Serializable {

        public float x;
        public float y;

        public ActionMove(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }

        @Override
        public int getType() {
            return 1;
        }
    }

    /**
     * copy 模式
     */
    public MaskBean(MaskBean source) {
        erase = source.erase;
        strokeWidth = source.strokeWidth;
        // The list is new, but the action objects themselves are shared with the source.
        actions = new ArrayList<>(source.actions);
        // Rebuilding gives the copy its own Path, independent of the source's.
        rebuildPath();
    }

    public MaskBean() {
        actions = new ArrayList<>();
    }

    public void addLine(float x, float y) {
        actions.add(new ActionLine(x, y));
        path.lineTo(x, y);
    }

    public void addMove(float x, float y) {
        actions.add(new ActionMove(x, y));
        path.moveTo(x, y);
    }

    /**
     * Leaves erase and strokeWidth unchanged.
     */
    public void reset() {
        actions.clear();
        path.reset();
    }

    public void rebuildPath() {
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        // Replays the actions in order; types other than 0 and 1 are skipped.
        for (PathAction pathAction : actions) {
            switch (pathAction.getType()) {
                case 0:
                    path.lineTo(pathAction.getX(), pathAction.getY());
                    break;
                case 1:
                    path.moveTo(pathAction.getX(), pathAction.getY());
                    break;
            }
        }
    }
}
