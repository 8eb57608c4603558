package ai.kyp.anonymization.internal.rules.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Aho-Corasick automaton over a fixed dictionary, case-folded with toLowerCase on both the
 * patterns and the text, so matches ignore case and every occurrence, overlapping ones included,
 * is reported in one pass.
 */
public class AhoCorasickMatcher implements PatternMatcher {

    private final TrieNode root;

    public AhoCorasickMatcher(List<String> dictionary) {
        this.root = new TrieNode();
        // 1. Build the Trie
        buildTrie(dictionary);
        // 2. Build failure links (BFS)
        buildFailureLinks();
    }

    /**
     * Finds all occurrences of dictionary words in a given text.
     */
    @Override
    public List<Match> findMatches(String text) {
        // convert everything to lowercase:
        text = text.toLowerCase();
        List<Match> matches = new ArrayList<>();
        TrieNode currentNode = root;

        // Indices refer to the lowercased text, so they line up with the caller's string only
        // while lowercasing keeps its length.
        for (int i = 0; i < text.length(); i++) {
            var ch = text.charAt(i);

            // Follow failure links until we find a matching transition or return to root
            while (currentNode != root && !currentNode.getChildren().containsKey(ch)) {
                currentNode = currentNode.getFailure();
            }

            // Transition to the next node
            currentNode = currentNode.getChildren().getOrDefault(ch, root);

            // Check for outputs (dictionary words) at the current node
            if (!currentNode.getOutputs().isEmpty()) {
                for (var pattern : currentNode.getOutputs()) {
                    // For pattern "he" ending at i=2, the start is 2-2+1=1.
                    int startPos = i - pattern.length() + 1;
                    matches.add(new Match(pattern, startPos, pattern.length()));
                }
            }
        }
        return matches;
    }

    /**
     * Builds the Trie data structure from the list of dictionary words.
     */
    private void buildTrie(List<String> dictionary) {
        // Duplicates collapse into one output because outputs is a set. An empty pattern is
        // skipped, so it never matches.
        for (var s : dictionary) {
            var pattern = s.toLowerCase();
            if (pattern.isEmpty()) {
                continue;
            }
            TrieNode currentNode = root;
            for (int j = 0; j < pattern.length(); j++) {
                char currentChar = pattern.charAt(j);
                currentNode = currentNode.getOrCreateChild(currentChar);
            }
            currentNode.addOutput(pattern);
        }
    }

    /**
     * Builds failure links for all nodes in the Trie using a breadth-first search.
     */
    private void buildFailureLinks() {
        // Breadth-first order is needed because a child's failure target is always shallower and
        // must already have its own link and inherited outputs.
        Queue<TrieNode> queue = new LinkedList<>();

        // Initialize failure links for the root's children
        for (TrieNode child : root.getChildren().values()) {
            child.setFailure(root);
            queue.add(child);
        }

        // Process nodes in BFS order to build links for deeper levels
        while (!queue.isEmpty()) {
            TrieNode current = queue.poll();

            for (Map.Entry<Character, TrieNode> entry : current.getChildren().entrySet()) {
                char ch = entry.getKey();
                TrieNode child = entry.getValue();
                queue.add(child);

                // Find the failure link for the current child
                TrieNode failureNode = current.getFailure();
                // The same walk as in findMatches. It stops at root, whose failure is null, so it
                // never dereferences null.
                while (failureNode != root && !failureNode.getChildren().containsKey(ch)) {
                    failureNode = failureNode.getFailure();
                }
                TrieNode failure = failureNode.getChildren().getOrDefault(ch, root);
                child.setFailure(failure);

                // Inherit outputs from the failure node.
                // If a shorter suffix creates a match, we need to report it.
                child.addOutputs(failure.getOutputs());
            }
        }
    }

    @Getter
    private static class TrieNode {
        private final Map<Character, TrieNode> children;
        private final Set<String> outputs;
        @Setter
        private TrieNode failure;

        public TrieNode() {
            this.children = new HashMap<>();
            this.outputs = new HashSet<>();
            this.failure = null;
        }

        public TrieNode getOrCreateChild(char ch) {
            return children.computeIfAbsent(ch, k -> new TrieNode());
        }

        public void addOutput(String pattern) {
            outputs.add(pattern);
        }

        public void addOutputs(Set<String> patterns) {
            outputs.addAll(patterns);
        }
    }
}
