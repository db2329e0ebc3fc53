/*
 * Holds one chat turn as a raw role string plus text. toJSON renders it in the chat-completions
 * form used with ChatGPT and DeepSeek, and toJSONGemini renders it in Gemini's role-and-parts
 * form. RoleType conversions sit between the stored string and both encoders, and toSupportedRole
 * adjusts the role to what a named model accepts.
 */
package com.zaldanix.clchat.chatgpt;

import com.zaldanix.clchat.helpers.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    private static final String TAG = "Message";
    public String Role = null;
    public String Content = null;
    public boolean Ignore = false;

    public enum RoleType {
        Unknown,
        System,
        User,
        Assistant,
        Developer
    }

    public Message() { }

    /**
     * Unknown maps to a null Role, and a null RoleType throws NullPointerException from the
     * switch.
     */
    public Message(RoleType role, String content) {
        Role = toRole(role); Content = content;
    }

    public Message(String role, String content) { this.Role = role; this.Content=content; }

    public static String toRole(RoleType roleType) {
        String role = null;
        switch (roleType) {
            case System: role = "system"; break;
            case User: role = "user"; break;
            case Assistant: role = "assistant"; break;
            case Developer: role = "developer"; break;
        }
        return role;
    }

    /**
     * Matching ignores case. The string model, which toJSONGemini writes for replies, also becomes
     * Assistant, and null or unrecognised text gives Unknown.
     */
    public static RoleType toRoleType(String role) {
        RoleType roleType = RoleType.Unknown;
        if (role != null) {
            if (role.equalsIgnoreCase("system")) roleType = RoleType.System;
            else if (role.equalsIgnoreCase("user")) roleType = RoleType.User;
            else if (role.equalsIgnoreCase("assistant")) roleType = RoleType.Assistant;
            if (role.equalsIgnoreCase("model")) roleType = RoleType.Assistant;
            if (role.equalsIgnoreCase("developer")) roleType = RoleType.Developer;
        }
        return roleType;
    }

    public RoleType getRoleType() { return toRoleType(Role); }

    public JSONObject toJSON(String model) {
        JSONObject json = new JSONObject();
        try {
            json.put("role", toSupportedRole(Role, model));
            json.put("content", Content);
        } catch (JSONException e) {
            Log.e(TAG, "toJSON()", e);
        }

        return json;
    }

    public JSONObject toJSONGemini() {

        JSONObject json = new JSONObject();
        try {
            // Gemini gets only two roles. User and System become user, and everything else,
            // including Developer and Unknown, becomes model, so a system prompt goes out as a
            // user turn.
            if(getRoleType() == RoleType.User || getRoleType() == RoleType.System) {
                json.put("role", "user");
            } else {
                json.put("role", "model");
            }

            JSONArray jsonParts = new JSONArray();

            JSONObject jsonPart = new JSONObject();
            jsonPart.put("text", Content);
            jsonParts.put(jsonPart);

            json.put("parts", jsonParts);
        } catch (JSONException e) {
            Log.e(TAG, "toJSON()", e);
        }

        return json;
    }

    @Override
    public String toString() {
        // A null model leaves the role unchanged in the output.
        return toJSON(null).toString();
    }

    // Maps a role to one the given model accepts
    private String toSupportedRole(String role, String model) {
        String supportedRole = role;

        // Examples: system becomes user for o1-mini; developer becomes system for any other model
        // but stays developer for o1-mini; model becomes user for a ChatGPT or DeepSeek model.
        // Matching ignores case, and roles that are not mapped keep their original spelling.
        if(model == null || model.length() == 0) return supportedRole;

        if(role != null && role.length() != 0) {
            if(role.equalsIgnoreCase("system")) {
                if (model.equalsIgnoreCase("o1-mini")) supportedRole = "user";
            } else if(role.equalsIgnoreCase("developer")) {
                if (!model.equalsIgnoreCase("o1-mini")) supportedRole = "system";
            } else if(role.equalsIgnoreCase("model")) {
                if (ChatGPT.isModel(model) || DeepSeek.isModel(model)) supportedRole = "user";
            }
        }

        return supportedRole;
    }
}
